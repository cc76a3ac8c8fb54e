package ru.pelraro.util.reporter;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.widget.Toast;

import ru.pelraro.ui.fragments.mailbox.MailboxViewFragment;
import ru.pelraro.ui.fragments.mailbox.SearchDialogOption;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * Tells the user of errors and outcomes (a short message on the screen), and writes errors with
 * what is known about them to the application's log.
 */
@LogConfig(logLevel = Level.D, logTag = "ErrorReporter")
public class ErrorReporter {

    private static final Log LOG = Log.getLog(ErrorReporter.class);

    private final Context context;

    public ErrorReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ErrorReporter from(Context context) {
        return Locator.from(context).locate(ErrorReporter.class);
    }

    public Builder builder() {
        return new Builder();
    }

    /**
     * Writes an error the user is not told of to the log.
     */
    public void report(String message, Throwable cause, ReportExtras extras) {
        LOG.e(message + " " + extras, cause);
    }

    /**
     * A message to show: shown briefly, or longer when marked important.
     */
    public class Builder {
        private CharSequence message;
        private Throwable cause;
        private boolean error;
        private boolean important;
        private MailboxViewFragment host;

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageRes) {
            return setMessage(context.getText(messageRes));
        }

        public Builder cause(Throwable cause) {
            this.cause = cause;
            return this;
        }

        /**
         * The message tells of an error, which is also written to the log.
         */
        public Builder error() {
            error = true;
            return this;
        }

        /**
         * The screen whose snackbar shows the message; with none (or a screen that shows no
         * snackbar) it is a toast.
         */
        public Builder host(MailboxViewFragment host) {
            this.host = host;
            return this;
        }

        public Builder markImportant() {
            important = true;
            return this;
        }

        public void show() {
            if (error) {
                LOG.w("Error shown: " + message, cause);
            }
            if (host != null && host.showSnackbar(new SearchDialogOption().setMessage(message)
                    .setDuration(important ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT))) {
                return;
            }
            Toast.makeText(context, message, important ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }
}
