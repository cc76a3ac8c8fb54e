package ru.pelraro.ui.fragments.mailbox;

/**
 * The mail view's image loading mode: the user's choice whether pictures of a message load.
 */
interface ImageLoaderModeManager extends ImagePolicy {
}
