/*
 * Lets PIN screens report lockout state and logout requests to their host.
 */
package ru.pelraro.ui.fragments.settings.pin;

interface PinOverflowListener {

    void onOverflowStateChanged(boolean isOnOverflowState);

    void onLogoutRequested();
}
