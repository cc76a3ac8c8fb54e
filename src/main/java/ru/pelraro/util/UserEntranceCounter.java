/*
 * Counts entries per account by keeping a serialized EntranceCounter in the account's user data
 * under "user_entrance_counter". incrementEntranceCount reads it, increments it and writes it
 * back; getEntranceCount only reads.
 */
package ru.pelraro.util;

import android.accounts.Account;
import android.content.Context;

import ru.pelraro.auth.AccountDataStore;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.utils.datastructures.EntranceCounter;

public class UserEntranceCounter {

    private final Context context;

    public UserEntranceCounter(Context context) {
        this.context = context;
    }

    public static UserEntranceCounter create(Context context) {
        return new UserEntranceCounter(context);
    }

    /**
     * Synchronized so that read-increment-write does not interleave with other calls on this
     * instance.
     */
    public synchronized void incrementEntranceCount(String accountName) {
        AccountDataStore accountDataStore = Authenticator.getAccountDataStore(context);
        Account account = new Account(accountName, "aol.mail.login.app");
        String prefsKey = "user_entrance_counter";

        String str = accountDataStore.getUserData(account, prefsKey);
        // Parsing and serializing belong to EntranceCounter; this class only moves the stored
        // string.
        EntranceCounter entranceCounter = new EntranceCounter(str);
        entranceCounter.increment();
        String newStr = entranceCounter.serialize();
        accountDataStore.setUserData(account, prefsKey, newStr);
    }

    public synchronized int getEntranceCount(String accountName) {
        AccountDataStore accountDataStore = Authenticator.getAccountDataStore(context);
        Account account = new Account(accountName, "aol.mail.login.app");
        String prefsKey = "user_entrance_counter";

        String str = accountDataStore.getUserData(account, prefsKey);
        return new EntranceCounter(str).getCount();
    }

}
