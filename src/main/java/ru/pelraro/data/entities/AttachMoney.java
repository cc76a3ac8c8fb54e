package ru.pelraro.data.entities;

import android.net.Uri;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A money transfer attached to a mail: the server's transaction id and state, and the app's own
 * state of it (a cancel the user asked for, sent when the sync runs).
 */
@DatabaseTable(tableName = AttachMoney.TABLE_NAME)
public class AttachMoney {

    public static final String TABLE_NAME = "attach_money";
    public static final Uri CONTENT_URI = Uri.parse("content://aol.mail.login.app.content/mails_money_attachments");

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "account", index = true)
    private String account;
    @DatabaseField(columnName = "transaction_id", unique = true)
    private String transactionId;
    @DatabaseField(columnName = "transaction_state")
    private String transactionState;
    @DatabaseField(columnName = "state")
    private State state;
    /**
     * The mail content (its row id) the transfer is attached to.
     */
    @DatabaseField(columnName = "message_content", foreign = true, index = true)
    private MailMessageContent messageContent;

    public AttachMoney() {
    }

    public AttachMoney(String transactionId, String transactionState) {
        this.transactionId = transactionId;
        this.transactionState = transactionState;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTransactionState() {
        return transactionState;
    }

    public void setMessageContent(MailMessageContent messageContent) {
        this.messageContent = messageContent;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * The app's own state of a transfer: a cancel waits in TO_CANCEL until the server has taken it.
     */
    public enum State {
        TO_CANCEL, CANCELED
    }
}
