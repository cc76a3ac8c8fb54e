package ru.pelraro.ui.fragments.mailbox;

/**
 * The screen that hosts the steps of changing an account's phone: each step hands it on to the
 * next one.
 */
public interface MailboxHost {

    /**
     * The old phone is confirmed; the token proves it to the request of the new phone.
     */
    void onOldPhoneConfirmed(String checkToken);

    /**
     * The server called the new phone: its code is to be confirmed under the new token.
     */
    void showConfirmNewPhone(String checkToken, String regToken, int codeLength, int waitSeconds, String phone);

    /**
     * The new phone is confirmed and is the account's now.
     */
    void onNewPhoneConfirmed(String phone);

    /**
     * Too many wrong codes: the request is void, and the change starts again.
     */
    void onAttemptsExceeded();
}
