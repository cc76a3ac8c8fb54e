package ru.pelraro.data.contact;

/**
 * A phone number of a contact, of a type (home, work, mobile, ...).
 */
public class Phone {

    private final Contact contact;
    private final int type;
    private final String phoneNumber;

    public Phone(Contact contact, int type, String phoneNumber) {
        this.contact = contact;
        this.type = type;
        this.phoneNumber = phoneNumber;
    }

    public Contact getContact() {
        return contact;
    }

    public int getType() {
        return type;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
