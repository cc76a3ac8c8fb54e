/*
 * Maps a mail account stored on the device with ORMLite, keyed by its login, together with its
 * password, transport type (HTTP by default), a folder id and sign-in type. equals and hashCode
 * compare only the login, so profiles that differ in password or transport count as the same
 * account. switchTransport copies every stored field into a new profile that has another
 * transport. isValid(store) combines a non-empty login with the unauthorized mark read from an
 * AccountDataStore.
 */
package ru.pelraro.data.entities;

import android.accounts.Account;
import android.net.Uri;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.pelraro.auth.AccountDataStore;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.transport.MailTransport;

/**
 * A mail account stored on the device, keyed by its login.
 */
@DatabaseTable(tableName = MailboxProfile.TABLE_NAME)
public class MailboxProfile implements Identifier<String> {

    /**
     * The table and its key column are both named "account".
     */
    public static final String TABLE_NAME = "account";
    public static final String COL_NAME_LOGIN = "account";
    public static final Uri CONTENT_URI = Uri.parse("content://aol.mail.login.app.content/account");
    /**
     * Used by the transportType field initializer, so a new profile starts on HTTP.
     */
    public static final TransportType DEFAULT_TRANSPORT_TYPE = TransportType.HTTP;

    public enum TransportType {
        HTTP, IMAP;

        public MailTransport createTransport() {
            // Each call builds a new transport for this type.
            return new MailTransport(this);
        }
    }

    /**
     * id = true makes the login the primary key rather than a generated one, so a profile whose
     * login changes through setId refers to a different row.
     */
    @DatabaseField(columnName = COL_NAME_LOGIN, id = true)
    private String login;
    @DatabaseField(columnName = "password")
    private String password;
    @DatabaseField(columnName = "transport_type", dataType = DataType.ENUM_STRING)
    private TransportType transportType = DEFAULT_TRANSPORT_TYPE;
    @DatabaseField(columnName = "folder_id")
    private long folderId;
    /**
     * How the account signs in.
     */
    @DatabaseField(columnName = "type", dataType = DataType.ENUM_STRING)
    private Authenticator.Type type = Authenticator.Type.getDefaultType();

    /**
     * ORMLite needs a no-argument constructor to build instances when it reads rows.
     */
    public MailboxProfile() {
    }

    public MailboxProfile(String login) {
        // The password stays null.
        this(login, null);
    }

    public MailboxProfile(String login, String password) {
        this.login = login;
        this.password = password;
    }

    /**
     * An account is unauthorized once its sign-in was ended here (its data carries the mark the
     * data manager sets when the server refuses it).
     */
    public static boolean isUnauthorized(String login, AccountDataStore store) {
        // Reads the account's user data under "key_unauthorized"; only the exact value
        // "value_unauthorized" counts, so a missing entry (null) or any other value means the
        // account is not marked.
        return "value_unauthorized".equals(store.getUserData(new Account(login, "aol.mail.login.app"), "key_unauthorized"));
    }

    public static Uri getContentUri(String login) {
        return Uri.withAppendedPath(CONTENT_URI, login);
    }

    public String getLogin() {
        return login;
    }

    @Override
    public String getId() {
        return login;
    }

    @Override
    public void setId(String id) {
        login = id;
    }

    public boolean isValid() {
        // Both null and "" count as invalid.
        return login != null && !login.isEmpty();
    }

    /**
     * Valid, and its account is still signed in (not marked unauthorized in the store).
     */
    public boolean isValid(AccountDataStore store) {
        // Because && short-circuits, the store is consulted only for a non-empty login;
        // android.accounts.Account rejects an empty name, so evaluating this in the other order
        // would throw.
        return isValid() && !isUnauthorized(login, store);
    }

    public void clearPassword() {
        // Only the password is cleared; the rest of the profile is kept.
        password = null;
    }

    public void setType(Authenticator.Type type) {
        this.type = type;
    }

    public Authenticator.Type getType() {
        return type;
    }

    public TransportType getTransportType() {
        return transportType;
    }

    /**
     * A copy of this profile that uses the given transport.
     */
    public MailboxProfile switchTransport(TransportType type) {
        // The copy has the same login, so it equals the original and hashes the same, although its
        // transport differs.
        MailboxProfile profile = new MailboxProfile(login, password);
        profile.folderId = folderId;
        profile.type = this.type;
        profile.transportType = type;
        return profile;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public long getFolderId() {
        return folderId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a MailboxProfile.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MailboxProfile that = (MailboxProfile) o;
        // Two profiles that both have a null login are equal.
        return login != null ? login.equals(that.login) : that.login == null;
    }

    @Override
    public int hashCode() {
        // Matches equals: a null login hashes to 0.
        return login != null ? login.hashCode() : 0;
    }

    @Override
    public String toString() {
        // The password is not included in this text.
        return "MailboxProfile{login=" + login + ", transport=" + transportType + "}";
    }
}
