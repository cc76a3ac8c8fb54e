package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageState;

/**
 * A mail being written or sent, saved so that sending survives a restart: the addresses, the
 * subject and the bodies, and the mail it answers or forwards.
 */
@DatabaseTable(tableName = SendMessagePersistParamsImpl.TABLE_NAME)
public class SendMessagePersistParamsImpl {

    public static final String TABLE_NAME = "send_message_params";

    @DatabaseField(columnName = "_id", generatedId = true)
    private Long id;
    @DatabaseField(columnName = "account")
    private String login;
    @DatabaseField(columnName = "to_address")
    private String to;
    @DatabaseField(columnName = "cc_address")
    private String cc;
    @DatabaseField(columnName = "bcc_address")
    private String bcc;
    @DatabaseField(columnName = "subject")
    private String subject;
    @DatabaseField(columnName = "body_plain")
    private String messageBodyPlain;
    @DatabaseField(columnName = "body_html")
    private String messageBodyHtml;
    /**
     * The id of the mail this one answers or forwards.
     */
    @DatabaseField(columnName = "sending_mode_message_id")
    private String sendingModeMessageId;
    /**
     * When to send it, 0 for now.
     */
    @DatabaseField(columnName = "send_date")
    private long sendDate;
    @DatabaseField(columnName = "has_inline_attaches")
    private boolean hasInlineAttaches;
    /**
     * The error of the last failed sending; null when it did not fail.
     */
    @DatabaseField(columnName = "error_status_id")
    private Integer errorStatusId;
    @DatabaseField(columnName = "reason")
    private SendMessageReason sendMessageReason = SendMessageReason.NEW_MAIL;
    @DatabaseField(columnName = "state")
    private SendMessageState state = SendMessageState.QUEUED;

    public SendMessagePersistParamsImpl() {
    }

    public static SendMessagePersistParamsImpl createInstance() {
        return new SendMessagePersistParamsImpl();
    }

    public Long getId() {
        return id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getBcc() {
        return bcc;
    }

    public void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessageBodyPlain() {
        return messageBodyPlain;
    }

    public void setMessageBodyPlain(String messageBodyPlain) {
        this.messageBodyPlain = messageBodyPlain;
    }

    public String getMessageBodyHtml() {
        return messageBodyHtml;
    }

    public void setMessageBodyHtml(String messageBodyHtml) {
        this.messageBodyHtml = messageBodyHtml;
    }

    public String getSendingModeMessageId() {
        return sendingModeMessageId;
    }

    public void setSendingModeMessageId(String sendingModeMessageId) {
        this.sendingModeMessageId = sendingModeMessageId;
    }

    public long getSendDate() {
        return sendDate;
    }

    public boolean isHasInlineAttaches() {
        return hasInlineAttaches;
    }

    public Integer getErrorStatusId() {
        return errorStatusId;
    }

    public SendMessageReason getSendMessageReason() {
        return sendMessageReason;
    }

    public void setSendMessageReason(SendMessageReason sendMessageReason) {
        this.sendMessageReason = sendMessageReason;
    }

    public SendMessageState getState() {
        return state;
    }

    public void setState(SendMessageState state) {
        this.state = state;
    }
}
