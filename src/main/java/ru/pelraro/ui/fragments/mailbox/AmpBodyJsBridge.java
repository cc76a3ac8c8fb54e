/*
 * Gives JavaScript in a WebView the fixed AMP body string through getAmpBody; @Keep keeps the
 * method from being stripped or renamed.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

public class AmpBodyJsBridge {

	private final String ampBody;

	public AmpBodyJsBridge(String ampBody) {
		this.ampBody = ampBody;
	}

	@JavascriptInterface
	@Keep
	public String getAmpBody() {
		return ampBody;
	}
}
