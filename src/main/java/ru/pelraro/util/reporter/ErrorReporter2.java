package ru.pelraro.util.reporter;

import android.content.Context;
import android.os.Vibrator;
import android.widget.Toast;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * Tells the user of an error on the screen they are on: an operation that failed, or a lost
 * connection, which is shown longer since the user can mend it.
 */
@LogConfig(logLevel = Level.D, logTag = "ErrorReporter2")
public class ErrorReporter2 {

    private static final Log LOG = Log.getLog(ErrorReporter2.class);

    private static final long ERROR_VIBRATION_MILLIS = 200;

    private final Context context;

    public ErrorReporter2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ErrorReporter2 from(Context context) {
        return Locator.from(context).locate(ErrorReporter2.class);
    }

    /**
     * An error that the screen shows itself (a wrong PIN): the device vibrates shortly.
     */
    public void reportError() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(ERROR_VIBRATION_MILLIS);
        }
    }

    public Builder builder() {
        return new Builder();
    }

    /**
     * A message to show; an error is also written to the log with its cause.
     */
    public class Builder {
        private CharSequence text;
        private Throwable cause;
        private boolean error;
        private boolean important;

        public Builder withText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder withTextRes(int textRes) {
            return withText(context.getText(textRes));
        }

        public Builder cause(Throwable cause) {
            this.cause = cause;
            return this;
        }

        public Builder markError() {
            error = true;
            return this;
        }

        public Builder markImportant() {
            important = true;
            return this;
        }

        /**
         * The operation failed though the device is online.
         */
        public Builder operationFailed() {
            return markError();
        }

        /**
         * The operation could not reach the server: the device is offline.
         */
        public Builder noConnection() {
            return markImportant();
        }

        public void show() {
            if (error) {
                LOG.w("Error shown: " + text, cause);
            }
            Toast.makeText(context, text, important ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }
}
