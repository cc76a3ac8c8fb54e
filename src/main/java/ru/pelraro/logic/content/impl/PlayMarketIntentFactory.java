/*
 * Builds view intents that open a store page for a package, and picks a native or web link
 * template by what the device has installed.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import aol.mail.login.app.R;
import ru.pelraro.utils.NetworkUtils;

public class PlayMarketIntentFactory {
	private final Context context;

	public PlayMarketIntentFactory(Context context) {
		// Keeps the application context, which outlives any single activity.
		this.context = context.getApplicationContext();
	}

	public Intent createViewIntent(String url) {
		// FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-activity context, such as
		// the application context held here.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	public Intent createMarketIntent(String applicationPackage) {
		return createViewIntent(buildLinkUrl(applicationPackage));
	}

	private String buildLinkUrl(String applicationPackage) {
		final int urlPatternId;
		// The web template is used only when the Play Store is not installed and Play Services are
		// unavailable.
		if (!NetworkUtils.isPlayStoreInstalled(context)
				&& !NetworkUtils.isPlayServicesAvailable(context)) {
			urlPatternId = R.string.play_market_web_link_template;
		} else {
			urlPatternId = R.string.play_market_native_link_template;
		}
		return formatUrl(context.getString(urlPatternId), applicationPackage);
	}

	private static String formatUrl(String template, String applicationPackage) {
		return String.format(template, applicationPackage);
	}
}
