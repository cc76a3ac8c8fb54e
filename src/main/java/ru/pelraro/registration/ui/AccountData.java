package ru.pelraro.registration.ui;

import java.io.Serializable;

/**
 * What the registration form collects for the new mailbox: the address, the names, the phone
 * that confirmed it, the password the server gave and the device check's (SafetyNet) result.
 */
public class AccountData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String email;
    private String firstName;
    private String lastName;
    private String password;
    private String phone;
    private String jwsVerification;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getJwsVerification() {
        return jwsVerification;
    }

    public void setJwsVerification(String jwsVerification) {
        this.jwsVerification = jwsVerification;
    }
}
