package ru.pelraro.ui.fragments.mailbox.newmail;

/**
 * A letter of a letter view: one mail address.
 */
public class EmailLetter {

    private final String email;

    public EmailLetter(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
