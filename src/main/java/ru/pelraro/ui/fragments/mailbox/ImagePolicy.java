package ru.pelraro.ui.fragments.mailbox;

/**
 * Whether a message's pictures may load now ({@link #a()}), with listeners told when that changes:
 * {@link #a(ImagePolicyListener)} starts watching, {@link #b(ImagePolicyListener)} stops.
 */
interface ImagePolicy {

    boolean a();

    void a(ImagePolicyListener listener);

    void b(ImagePolicyListener listener);

    interface ImagePolicyListener {

        /** Pictures may load again. */
        void onResume();

        /** Pictures may no longer load. */
        void onPause();
    }
}
