package ru.pelraro.ui.fragments.mailbox;

/**
 * Whether a message's pictures may load now ({@link #isAllowed()}), with listeners told when that changes:
 * {@link #addListener(ImagePolicyListener)} starts watching, {@link #removeListener(ImagePolicyListener)} stops.
 */
interface ImagePolicy {

    boolean isAllowed();

    void addListener(ImagePolicyListener listener);

    void removeListener(ImagePolicyListener listener);

    interface ImagePolicyListener {

        /** Pictures may load again. */
        void onResume();

        /** Pictures may no longer load. */
        void onPause();
    }
}
