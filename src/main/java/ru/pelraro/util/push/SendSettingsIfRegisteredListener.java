package ru.pelraro.util.push;

import android.content.Context;

/**
 * Once the device is registered for pushes, sends the push settings of every account.
 */
public class SendSettingsIfRegisteredListener implements PushMessagesTransport.Listener {

    private final Context context;

    public SendSettingsIfRegisteredListener(Context context) {
        this.context = context;
    }

    @Override
    public void onRegistered(String token) {
        SettingsUtil.sendSettingsAllAccounts(context);
    }
}
