package ru.pelraro.data.entities;

import android.net.Uri;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import ru.pelraro.logic.cmd.Flaggable;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MailItemVisitor;

/**
 * The header of a mail. _id holds the server's message id, which is unique within the account.
 */
@DatabaseTable(tableName = MailMessage.TABLE_NAME)
public class MailMessage implements MailItem<String>, Flaggable {

    /**
     * The annotations below use these constants, so changing one changes the name of the stored
     * table or column.
     */
    public static final String TABLE_NAME = "mail_message";
    public static final String COL_NAME_ID = "_id";
    public static final String COL_NAME_ACCOUNT = "account";
    public static final String COL_NAME_CHANGES = "changes";
    public static final String COL_NAME_UNREAD = "unread";
    public static final String COL_NAME_FLAGGED = "flagged";
    public static final String COL_NAME_ATTACHMENTS = "attachments";
    /**
     * Only the base: getContentUri appends the account and "/mail" to it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://aol.mail.login.app.content/account");

    @DatabaseField(columnName = "id", generatedId = true)
    private int generatedId;
    /**
     * Unique together with account, so one server id may appear in several accounts but only once
     * per account; inserting the same pair again fails in the database.
     */
    @DatabaseField(columnName = COL_NAME_ID, uniqueCombo = true)
    private String id;
    @DatabaseField(columnName = COL_NAME_ACCOUNT, uniqueCombo = true, index = true)
    private String account;
    @DatabaseField(columnName = "folder_id")
    private long folderId;
    @DatabaseField(columnName = "mail_thread_id")
    private String mailThreadId;
    @DatabaseField(columnName = "subject")
    private String subject;
    @DatabaseField(columnName = "sender")
    private String from;
    @DatabaseField(columnName = "recipients")
    private String to;
    /**
     * DATE_LONG stores the Date as its milliseconds in a long column.
     */
    @DatabaseField(columnName = "date", dataType = DataType.DATE_LONG)
    private Date date;
    @DatabaseField(columnName = COL_NAME_UNREAD)
    private boolean unread;
    @DatabaseField(columnName = COL_NAME_FLAGGED)
    private boolean flagged;
    /**
     * The number of files attached to the mail, as the mail list gives it.
     */
    @DatabaseField(columnName = COL_NAME_ATTACHMENTS)
    private int attachmentsCount;
    /**
     * When the mail, scheduled for later, goes out; 0 for a mail not scheduled.
     */
    @DatabaseField(columnName = "send_date")
    private long sendDate;
    /**
     * Bits of the changes made here and not yet sent to the server.
     */
    @DatabaseField(columnName = COL_NAME_CHANGES)
    private int localChangesBitmask;
    /**
     * ENUM_STRING stores the constant's name, so renaming a constant changes what existing rows
     * read back as; the initializer keeps a new instance from holding null.
     */
    @DatabaseField(columnName = "transaction_category", dataType = DataType.ENUM_STRING)
    private MailItemTransactionCategory transactionCategory = MailItemTransactionCategory.NO_CATEGORIES;

    /**
     * ORMLite needs a no-argument constructor to build instances when it reads rows.
     */
    public MailMessage() {
    }

    /**
     * generatedId stays 0 until ORMLite inserts the row and fills it in.
     */
    public MailMessage(String id, String account, long folderId) {
        this.id = id;
        this.account = account;
        this.folderId = folderId;
    }

    /**
     * An empty message, for callers that need an instance only to ask for column names.
     */
    public static MailMessage stub() {
        return new MailMessage();
    }

    public static Uri getContentUri(String account) {
        // Uri.withAppendedPath does not encode the appended text, so for account "a" the path ends
        // in account/a/mail, and any '/' in the account name adds a path segment.
        return Uri.withAppendedPath(CONTENT_URI, account + "/mail");
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    /**
     * The same value as getId, exposed under the mail-item name.
     */
    public String getMailMessageId() {
        return id;
    }

    public String getAccountName() {
        return account;
    }

    public void setAccountName(String account) {
        this.account = account;
    }

    @Override
    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public String getMailThreadId() {
        return mailThreadId;
    }

    public void setMailThreadId(String mailThreadId) {
        this.mailThreadId = mailThreadId;
    }

    /**
     * The sender and the recipients as the mail list gives them (a search of them finds the mail).
     */
    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    @Override
    public String getFlagMarkableFieldName() {
        // Lets code that works with any Flaggable update this table's flagged column without
        // knowing the class.
        return COL_NAME_FLAGGED;
    }

    @Override
    public long getSendDate() {
        return sendDate;
    }

    public void setSendDate(long sendDate) {
        this.sendDate = sendDate;
    }

    @Override
    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public MailItemTransactionCategory getTransactionCategory() {
        return transactionCategory;
    }

    public void setTransactionCategory(MailItemTransactionCategory transactionCategory) {
        this.transactionCategory = transactionCategory;
    }

    public void setAttachmentsCount(int attachmentsCount) {
        this.attachmentsCount = attachmentsCount;
    }

    public int getLocalChangesBitmask() {
        return localChangesBitmask;
    }

    /**
     * Replaces every bit at once; to add one change, read the mask, OR the new bit in and write
     * the result back, or the other pending bits are lost.
     */
    public void setLocalChangesBitmask(int localChangesBitmask) {
        this.localChangesBitmask = localChangesBitmask;
    }

    @Override
    public <R> R acceptVisitor(MailItemVisitor<R> visitor) {
        // Picks the visitor's overload for MailMessage, so each kind of mail item is handled by
        // its own visit method.
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        // Shows only the server id, account and folder.
        return "MailMessage{id=" + id + ", account=" + account + ", folder=" + folderId + "}";
    }
}
