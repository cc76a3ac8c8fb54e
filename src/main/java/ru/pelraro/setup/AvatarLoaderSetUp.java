/*
 * Supplies the AvatarLoader service, a loader built from an avatar network configuration.
 */
package ru.pelraro.setup;

import aol.mail.login.app.R;

import ru.pelraro.MailApplication;
import ru.pelraro.imageloader.AvatarLoader;
import ru.pelraro.imageloader.AvatarLoaderFactory;
import ru.pelraro.network.AvatarNetworkConfig;

class AvatarLoaderSetUp extends ServiceSetup<AvatarLoader> {

    @Override
    public AvatarLoader createService(MailApplication application) {
        return createAvatarLoader(application);
    }

    protected AvatarLoaderSetUp() {
        super(AvatarLoader.class);
    }

    public AvatarLoader createAvatarLoader(MailApplication application) {
        // The configuration is named "avatar" and takes its default scheme and host from string
        // resources. The builder is used with no further options.
        AvatarNetworkConfig networkConfig = new AvatarNetworkConfig(application, "avatar",
                R.string.avatar_default_scheme, R.string.avatar_default_host);
        return new AvatarLoaderFactory.Builder(networkConfig).build();
    }
}
