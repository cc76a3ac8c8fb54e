package ru.pelraro.data.contact;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact of the address book: a name and one way to reach it (an address or a number), of an
 * account's contacts or of the phone's. A person with two addresses is two contacts.
 */
public class Contact {

    public static final Uri CONTENT_URI = Uri.parse("content://aol.mail.login.app.contacts");

    private long id;
    private String account;
    private String displayName;
    private String connectData;
    private boolean selected;
    private String name;
    private String lastName;
    private int priority;
    private String emailWords;
    private String nameWords;
    private final List<Phone> phones = new ArrayList<>();

    public void setId(long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * How often the contact is written to: the most used first among the favourites.
     */
    public int getPriority() {
        return priority;
    }

    public String getEmailWords() {
        return emailWords;
    }

    public String getNameWords() {
        return nameWords;
    }

    public List<Phone> getPhones() {
        return phones;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getConnectData() {
        return connectData;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setConnectData(String connectData) {
        this.connectData = connectData;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Equal contacts are the same person reached the same way; the selection does not count.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Contact)) {
            return false;
        }
        Contact that = (Contact) o;
        return id == that.id && equal(account, that.account) && equal(displayName, that.displayName)
                && equal(connectData, that.connectData);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (connectData != null ? connectData.hashCode() : 0);
        return result;
    }
}
