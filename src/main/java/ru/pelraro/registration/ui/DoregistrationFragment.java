package ru.pelraro.registration.ui;

import ru.pelraro.auth.webview.WebRegistrationFragment;

/**
 * The web page that completes the registration of a mailbox that was begun elsewhere.
 */
public class DoregistrationFragment extends WebRegistrationFragment {
}
