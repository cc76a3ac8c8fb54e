/*
 * Runs a two-round phone check before it shows the registration form. The first tap on next sends
 * the phone with CheckPhoneCmd. On success the server's answer is kept as the call token, the
 * phone field is locked and the code field appears. The next tap, now holding a token, sends that
 * token and the typed code with CheckPhoneConfirmCmd. On success the returned phone token and the
 * phone go into the intent, and the form fragment takes the place of the phone step.
 */
package ru.pelraro.ui.registration;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import aol.mail.login.app.R;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandObserver;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.registration.request.CheckPhoneCmd;
import ru.pelraro.registration.request.CheckPhoneConfirmCmd;
import ru.pelraro.registration.ui.AbstractRegistrationFragment;
import ru.pelraro.registration.ui.BaseRegistrationConfirmActivity;
import ru.pelraro.registration.ui.ErrorValue;
import ru.pelraro.ui.fragments.mailbox.RegistrationMyComFragment;

/**
 * Registers a new mailbox by phone. First the phone: the server calls it and the user types the
 * last digits of the calling number; the phone token the server gives for it and the phone go
 * into this screen's intent ("phone_token", "sms_phone"), where the registration form
 * ({@link RegistrationMyComFragment}) reads them.
 */
public class RegistrationPhoneActivity extends BaseRegistrationConfirmActivity {

    /**
     * Null until the first round succeeds; whether it is null decides which round a tap on next
     * runs. It is not written to saved state.
     */
    private String callToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_phone_activity);
        initActionBar();
        findViewById(R.id.phone_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhoneNext();
            }
        });
        // An intent that already carries a phone token skips the check and shows the form at once.
        if (getIntent().getStringExtra("phone_token") != null) {
            showRegistrationForm();
        }
    }

    private void onPhoneNext() {
        // Final so the callback can pass it on; in the code round the locked field still supplies
        // the phone stored as "sms_phone".
        final String phone = ((EditText) findViewById(R.id.phone)).getText().toString().trim();
        final MailCommand<?, CommandStatus<?>> command = callToken == null ? new CheckPhoneCmd(this, phone)
                : new CheckPhoneConfirmCmd(this, callToken, ((EditText) findViewById(R.id.phone_code)).getText().toString().trim());
        showProgress(getString(R.string.reg_dialog_text));
        command.execute(Arbiter.from(getApplicationContext())).observe(CommandExecutors.mainThread(), new CommandObserver<Object>() {
            @Override
            public void onComplete() {
                dismissProgress();
                // The progress is dismissed in every case, but the answer is applied only while
                // the activity is neither finishing nor destroyed.
                if (!isFinishing() && !isDestroyed()) {
                    onPhoneAnswer(command, phone);
                }
            }
        });
    }

    private void onPhoneAnswer(MailCommand<?, CommandStatus<?>> command, String phone) {
        TextView error = findViewById(R.id.phone_error);
        CommandStatus<?> status = command.getResult();
        if (!(status instanceof CommandStatus.OK)) {
            // A failed status carries a list of error values as its data.
            List<?> errors = (List<?>) status.getData();
            // A missing or empty list gives the generic error. A failed code round always reports
            // a wrong code, whatever the server listed. A failed phone round shows the text of the
            // first listed error.
            error.setText(errors == null || errors.isEmpty() ? R.string.unknown_error
                    : command instanceof CheckPhoneConfirmCmd ? R.string.reg_error_wrong_code : ((ErrorValue) errors.get(0)).getTextRes());
            error.setVisibility(View.VISIBLE);
            return;
        }
        error.setVisibility(View.GONE);
        if (command instanceof CheckPhoneCmd) {
            // A successful phone round's data is the call token, which switches the next tap to
            // the code round.
            callToken = (String) status.getData();
            findViewById(R.id.phone).setEnabled(false);
            findViewById(R.id.phone_code).setVisibility(View.VISIBLE);
        } else {
            // The form fragment reads these two extras.
            getIntent().putExtra("phone_token", (String) status.getData()).putExtra("sms_phone", phone);
            showRegistrationForm();
        }
    }

    private void showRegistrationForm() {
        findViewById(R.id.phone_step).setVisibility(View.GONE);
        // Skips adding a second form when one is already attached under the tag.
        if (getRegistrationFragment() == null) {
            // commitNow makes the form findable by tag as soon as this returns.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.registration_container, new RegistrationMyComFragment(), "registration")
                    .commitNow();
        }
    }

    @Override
    protected AbstractRegistrationFragment getRegistrationFragment() {
        // Null while the phone step is showing.
        return (AbstractRegistrationFragment) getSupportFragmentManager().findFragmentByTag("registration");
    }

    /**
     * The account is on the device: the form stores the phone on it and uploads its avatar.
     */
    @Override
    protected void onAccountAdded() {
        ((RegistrationMyComFragment) getRegistrationFragment()).completeRegistration();
    }

    /**
     * Back leaves the form for good once its account is added: on to the app with it.
     */
    @Override
    public void onBackPressed() {
        // With no form, or a form whose account is not yet added, back falls through to the
        // default handling.
        RegistrationMyComFragment form = (RegistrationMyComFragment) getRegistrationFragment();
        if (form != null && form.isAccountAdded()) {
            onRegistrationCompleted();
        } else {
            super.onBackPressed();
        }
    }
}
