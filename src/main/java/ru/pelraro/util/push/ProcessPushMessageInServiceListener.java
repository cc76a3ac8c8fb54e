package ru.pelraro.util.push;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import ru.pelraro.logic.content.impl.CommonDataManager;

/**
 * A push message tells of new mail for an account: the account's offline sync is asked to load
 * its new mails (sync type "sync_type_push_messages"), with the message's data.
 */
public class ProcessPushMessageInServiceListener implements PushMessagesTransport.Listener {

    private static final String KEY_LOGIN = "login";

    private final Context context;

    public ProcessPushMessageInServiceListener(Context context) {
        this.context = context;
    }

    @Override
    public void onMessage(Bundle data) {
        String login = data.getString(KEY_LOGIN);
        if (!TextUtils.isEmpty(login)) {
            Bundle extras = new Bundle(data);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            extras.putString("sync_type_extra", "sync_type_push_messages");
            CommonDataManager.from(context).requestSync(new Account(login, context.getPackageName()),
                    context.getPackageName() + ".offline", extras);
        }
    }
}
