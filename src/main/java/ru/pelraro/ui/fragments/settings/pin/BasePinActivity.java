package ru.pelraro.ui.fragments.settings.pin;

import android.os.Bundle;

import aol.mail.login.app.R;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * A screen that shows the steps of entering a PIN in its container. The PIN's events need no
 * access but the data manager; a refused access is logged, as the base screen does.
 */
@LogConfig(logLevel = Level.D, logTag = "BasePinActivity")
public abstract class BasePinActivity extends BaseMailActivity {

    private static final Log LOG = Log.getLog(BasePinActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_activity);
        if (savedInstanceState == null) {
            PinFragmentBase first = createFirstStep();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.pin_container, first, first.getFragmentTag())
                    .commit();
        }
    }

    protected abstract PinFragmentBase createFirstStep();

    /**
     * The PIN's steps ask for no sign-in: a denied account is only logged here.
     */
    @Override
    public void onAuthAccessDenied(AccessCallBack cb, MailboxProfile deniedProfile) {
        LOG.w("Auth access denied for " + cb);
    }
}
