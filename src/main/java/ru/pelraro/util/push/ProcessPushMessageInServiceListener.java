package ru.pelraro.util.push;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * A push message tells of new mail for an account: the account's sync service is asked to sync
 * it, with the message's data.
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
            ContentResolver.requestSync(new Account(login, context.getPackageName()),
                    context.getPackageName() + ".offline", extras);
        }
    }
}
