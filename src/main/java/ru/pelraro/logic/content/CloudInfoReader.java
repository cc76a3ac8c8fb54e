/*
 * Rebuilds a UserMailCloudInfo from string values kept in an account's user data. read fetches
 * each key through the AccountDataStore and converts it with the two helpers below.
 */
package ru.pelraro.logic.content;

import android.accounts.Account;
import android.text.TextUtils;

import ru.pelraro.auth.AccountDataStore;

/**
 * Reads the cloud info cached in an account's user data ("account_key_cloud_*").
 */
public class CloudInfoReader {

    public UserMailCloudInfo read(Account account, AccountDataStore store) {
        String status = store.getUserData(account, "account_key_cloud_status");
        // The status gives five flags. The third argument is true when the status is null or
        // empty, and each of the next four is true only for its exact lower-case word, so any
        // other non-empty status sets none of them.
        return new UserMailCloudInfo(
                Boolean.parseBoolean(store.getUserData(account, "account_key_cloud_has_account")),
                accountType(store.getUserData(account, "account_key_cloud_account_type")),
                TextUtils.isEmpty(status),
                "blocked".equals(status), "frozen".equals(status), "disabled".equals(status), "expired".equals(status),
                toLong(store.getUserData(account, "account_key_cloud_total_bytes")),
                toLong(store.getUserData(account, "account_key_cloud_used_bytes")));
    }

    private static UserMailCloudInfo.AccountType accountType(String name) {
        for (UserMailCloudInfo.AccountType type : UserMailCloudInfo.AccountType.values()) {
            // Matches the enum constant's name exactly, so "PAID" gives PAID but "paid" gives
            // UNKNOWN. A null name also gives UNKNOWN.
            if (type.name().equals(name)) {
                return type;
            }
        }
        return UserMailCloudInfo.AccountType.UNKNOWN;
    }

    private static long toLong(String value) {
        // A missing or empty value reads as 0, and a non-numeric one throws NumberFormatException.
        return TextUtils.isEmpty(value) ? 0L : Long.parseLong(value);
    }
}
