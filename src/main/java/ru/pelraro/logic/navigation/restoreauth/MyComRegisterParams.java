package ru.pelraro.logic.navigation.restoreauth;

/**
 * What the registration form had: the address and names typed, the phone token and the account
 * the app was signed in with.
 */
public class MyComRegisterParams extends ReturnParams {

    private static final long serialVersionUID = 1L;

    private final String email;
    private final String firstName;
    private final String lastName;
    private final String phoneToken;
    private final String accountName;

    public MyComRegisterParams(String email, String firstName, String lastName, String phoneToken, String accountName) {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phoneToken = phoneToken;
        this.accountName = accountName;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneToken() {
        return phoneToken;
    }

    public String getAccountName() {
        return accountName;
    }
}
