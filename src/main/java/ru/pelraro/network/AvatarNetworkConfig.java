package ru.pelraro.network;

import android.content.Context;

/**
 * Where the avatars are loaded from: the avatar host from string resources, unless its setting
 * points elsewhere.
 */
public class AvatarNetworkConfig extends HostProvider {

    public AvatarNetworkConfig(Context context, String key, int schemeResId, int hostResId) {
        super(context, key, schemeResId, hostResId);
    }
}
