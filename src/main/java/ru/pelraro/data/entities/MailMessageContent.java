package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The loaded body of a mail. _id is the message id, the generated id is the row that attachments
 * refer to.
 */
@DatabaseTable(tableName = MailMessageContent.TABLE_NAME)
public class MailMessageContent implements RawId<String> {

    public static final String TABLE_NAME = "mail_message_content";
    public static final String COL_NAME_ID = "_id";
    public static final String COL_NAME_ACCOUNT = "account";

    @DatabaseField(columnName = "id", generatedId = true)
    private int rowId;
    @DatabaseField(columnName = COL_NAME_ID, uniqueCombo = true)
    private String id;
    @DatabaseField(columnName = COL_NAME_ACCOUNT, uniqueCombo = true, index = true)
    private String account;
    @DatabaseField(columnName = "subject")
    private String subject;
    @DatabaseField(columnName = "body_html")
    private String bodyHtml;
    @DatabaseField(columnName = "formatted_html_body")
    private String formattedBodyHtml;
    @DatabaseField(columnName = "calendar_html_thumbnail")
    private String calendarHtmlThumbnail;

    public MailMessageContent() {
    }

    public MailMessageContent(String id, String account) {
        this.id = id;
        this.account = account;
    }

    public int getRowId() {
        return rowId;
    }

    @Override
    public String getGeneratedId() {
        return String.valueOf(rowId);
    }

    @Override
    public void setGeneratedId(String generatedId) {
        rowId = Integer.parseInt(generatedId);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBodyHTML() {
        return bodyHtml;
    }

    public void setBodyHTML(String bodyHtml) {
        this.bodyHtml = bodyHtml;
    }

    public String getFormattedBodyHtml() {
        return formattedBodyHtml;
    }

    public String getCalendarHtmlThumbnail() {
        return calendarHtmlThumbnail;
    }
}
