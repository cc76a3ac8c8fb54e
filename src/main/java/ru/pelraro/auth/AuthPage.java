package ru.pelraro.auth;

import android.support.v4.app.Fragment;

/**
 * A page of the sign-in that opens the next page through its host.
 */
public interface AuthPage {

    interface Host {

        void showFragmentWithArguments(Fragment fragment, android.os.Bundle arguments);
    }
}
