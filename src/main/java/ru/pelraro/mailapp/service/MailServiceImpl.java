package ru.pelraro.mailapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.logic.content.AccessExecutor;
import ru.pelraro.logic.content.AccessListener;
import ru.pelraro.logic.content.Attachable;
import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.sendmessage.SmartReplyEvent;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Carries out the actions chosen in a mail's notification: a smart reply (action
 * {@code aol.mail.login.app.SMART_REPLY}, extras {@code account}, {@code msg_id}, {@code reply}) is
 * run as an access event of this service, which sends the reply from the account.
 */
@LogConfig(logLevel = Level.D, logTag = "MailServiceImpl")
public class MailServiceImpl extends Service implements Attachable {

    private static final Log LOG = Log.getLog(MailServiceImpl.class);

    public static final String ACTION_SMART_REPLY = "aol.mail.login.app.SMART_REPLY";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_SMART_REPLY.equals(intent.getAction())) {
            LOG.d("Smart reply to " + intent.getStringExtra("msg_id"));
            execute(new SmartReplyEvent(this, getApplicationContext(), getDataManager(),
                    intent.getStringExtra("account"), intent.getStringExtra("msg_id"), intent.getStringExtra("reply")));
        }
        // The event's work goes on in the application's executors, so the service is done with it.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void execute(BaseServiceEvent event) {
        new AccessExecutor(event, getDataManager()).execute(event);
    }

    public CommonDataManager getDataManager() {
        return CommonDataManager.from(this);
    }

    /**
     * A service has no screen that could resolve an access problem: the event's failure is
     * only logged.
     */
    @Override
    public AccessListener getCallbackHost() {
        return null;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * An access-checked action of a notification, run with this service as its owner.
     */
    public abstract static class BaseServiceEvent extends BaseAccessEvent<MailServiceImpl, DataManager.CompletedCallback> {

        private static final long serialVersionUID = -2712480963530913544L;

        protected final transient MailServiceImpl service;

        protected BaseServiceEvent(MailServiceImpl service) {
            super(service);
            this.service = service;
        }

        @Nullable
        @Override
        public Context getAppContext() {
            return service.getApplicationContext();
        }

        @Override
        public void onAccessDenied() {
            super.onAccessDenied();
            LOG.w("Access denied for " + this);
        }

        @NonNull
        @Override
        protected DataManager.CompletedCallback getCallHandler(@NonNull MailServiceImpl owner) {
            return new DataManager.CompletedCallback() {
                @Override
                public void onCompleted() {
                    LOG.d("Completed " + BaseServiceEvent.this);
                }
            };
        }
    }
}
