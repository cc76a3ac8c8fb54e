package ru.pelraro.util;

import android.content.Context;
import android.text.TextUtils;

import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.logic.content.impl.CommonDataManager;

/**
 * Whether the user has to accept the licence terms and privacy policy: the configuration names
 * terms, and the terms in force are not accepted yet.
 */
public class PrivacyPolicyHelper {

    private final Context context;

    private PrivacyPolicyHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PrivacyPolicyHelper from(Context context) {
        return new PrivacyPolicyHelper(context);
    }

    public boolean isAgreementRequired() {
        return !TextUtils.isEmpty(ConfigurationLocator.from(context).getConfiguration().getTermsLink());
    }

    /**
     * The terms changed since the user last accepted them; an acceptance is dropped when they
     * change, and a user who never accepted them has the changed terms to accept.
     */
    public boolean isAgreementChanged() {
        return CommonDataManager.getPrivacyPolicyAcceptanceDate(context) == null;
    }
}
