/*
 * Reads cloud-storage data cached in the Android account for the current mailbox login. It also
 * decides whether the data should be requested again, maps it to a status string, and checks
 * whether the cloud app is installed. Each call rebuilds the account from the profile login with
 * the app's account type and reads that account's user data.
 */
package ru.pelraro.logic.content.impl;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import aol.mail.login.app.R;

import java.util.concurrent.TimeUnit;

import ru.pelraro.auth.AccountDataStore;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.logic.content.CloudInfoReader;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.UserMailCloudInfo;
import ru.pelraro.utils.safeutils.SafePackageManager;

public class CloudInfoProvider {
	private final Context context;
	private final String cloudPackage;

	public CloudInfoProvider(Context context) {
		this.context = context;
		// The package name comes from a string resource and is used only by isCloudAvailable.
		this.cloudPackage = context.getString(R.string.cloud_package_name);
	}

	/**
	 * Getting cached info about user cloud.
	 */
	public UserMailCloudInfo getCloudInfo(MailboxContext mailboxContext) {
		final Account account = new Account(mailboxContext.getProfile().getLogin(), "aol.mail.login.app");
		final AccountDataStore accountDataStore = Authenticator.from(context);
		final String accountBytes = accountDataStore.getUserData(account, "account_key_cloud_total_bytes");

		// The total-bytes key marks that cached data exists; when it is missing or empty the
		// method returns null and CloudInfoReader is never called.
		if (!TextUtils.isEmpty(accountBytes)) {
			return new CloudInfoReader().read(account, accountDataStore);
		}
		return null;
	}

	public boolean shouldRequestCloudInfo(MailboxContext mailboxContext) {
		final Account account = new Account(mailboxContext.getProfile().getLogin(), "aol.mail.login.app");
		final AccountDataStore accountDataStore = Authenticator.from(context);
		final long requestInterval = ConfigurationLocator.from(context).getConfiguration()
				.getCloudInfoRequestInterval();
		final long requestDelta = TimeUnit.SECONDS.toMillis(requestInterval);

		String storedTime = accountDataStore.getUserData(account, "account_key_request_cloud_info_time_ms");
		if (!TextUtils.isEmpty(storedTime)) {
			// With a 3600-second interval and a stored time T, a new request is allowed from T +
			// 3,600,000 ms on. A missing or empty stored time yields true, and a non-numeric one
			// makes parseLong throw NumberFormatException.
			return System.currentTimeMillis() >= (Long.parseLong(storedTime) + requestDelta);
		}
		return true;
	}

	/**
	 * Null info or no account gives noAccount. A known status gives badAccount or ok, and an
	 * account whose status is unknown gives unknown.
	 */
	public String getCloudStatus(UserMailCloudInfo info) {
		//if user has no cloud account
		if (info == null || !info.hasAccount()) {
			return "noAccount";
		}

		//if user has incorrect account
		if (!info.isStatusUnknown()) {
			if (info.isBlocked() || info.isDisabled() || info.isExpired()
					|| info.getAccountType() == UserMailCloudInfo.AccountType.UNKNOWN) {
				return "badAccount";
			} else {
				return "ok";
			}
		}
		return "unknown";
	}

	public boolean isCloudAvailable() {
		// The package lookup defaults to null on failure, so a missing package reads as
		// unavailable.
		return SafePackageManager.from(context).getPackageInfo(cloudPackage, 0).withDefault(null).get() != null;
	}
}
