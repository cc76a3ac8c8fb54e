package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;

/**
 * What the base (RB) configuration is asked with: its slot and the app's version.
 */
public class RbParams {

    @Param(method = HttpMethod.GET, name = "slot")
    private final String slot;
    @Param(method = HttpMethod.GET, name = "app_version")
    private final String appVersion;

    public RbParams(String slot, String appVersion) {
        this.slot = slot;
        this.appVersion = appVersion;
    }

    public static class Default {

        public static RbParams fromSlot(Context context, String slot) {
            return new RbParams(slot, OmicronParams.getAppVersion(context));
        }
    }
}
