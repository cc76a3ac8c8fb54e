package ru.pelraro.imageloader;

import ru.pelraro.network.AvatarNetworkConfig;

/**
 * Makes the app's avatar loader.
 */
public final class AvatarLoaderFactory {

    private AvatarLoaderFactory() {
    }

    public static class Builder {

        private final AvatarNetworkConfig networkConfig;

        /**
         * The loader loads from the host the config names.
         */
        public Builder(AvatarNetworkConfig networkConfig) {
            this.networkConfig = networkConfig;
        }

        public AvatarLoader build() {
            return new AvatarLoader(networkConfig);
        }
    }
}
