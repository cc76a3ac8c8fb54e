package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.HostProvider;

/**
 * The host of an API from its string resources, unless its setting points elsewhere.
 */
public class ResourceHostProvider extends HostProvider {

    public ResourceHostProvider(Context context, String key, int schemeResId, int hostResId) {
        super(context, key, schemeResId, hostResId);
    }
}
