package ru.pelraro.auth;

/**
 * A screen of the sign-in: its name for the statistics and the account type it signs in.
 */
public interface AuthScreen {

    String getScreenName();

    String getAccountType();
}
