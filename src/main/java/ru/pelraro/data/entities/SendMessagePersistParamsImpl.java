/*
 * Keeps, as one ORMLite row of send_message_params, everything needed to build and send an
 * outgoing mail again: the account, addresses, subject, both bodies, the send date, the sending
 * state and the attachment list, plus a snapshot of the linked mail's headers and bodies.
 * setLinked copies that snapshot from a BodyBuilder, and the getLinked methods hand it back
 * through LinkedMessage. Attachments go through an editor: createAttachmentsEditor starts one from
 * the stored list and saveAttachmentsEditorState stores its result back, so the stored list
 * changes only when the row is saved after that call.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageState;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.LinkedMessage;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.ui.fragments.mailbox.newmail.BodyBuilder;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;

/**
 * A mail being written or sent, saved so that sending survives a restart: the addresses, the
 * subject and the bodies, and the mail it answers or forwards.
 */
@DatabaseTable(tableName = SendMessagePersistParamsImpl.TABLE_NAME)
public class SendMessagePersistParamsImpl implements LinkedMessage {

    public static final String TABLE_NAME = "send_message_params";

    /**
     * A Long rather than a long, so it is null until ORMLite creates the row and writes the
     * generated value back.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private Long id;
    /**
     * Named login here but stored in the account column, which is the name queries on the table
     * use.
     */
    @DatabaseField(columnName = "account")
    private String login;
    @DatabaseField(columnName = "from_address")
    private String from;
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
    private String errorStatusId;
    /**
     * ORMLite stores enum fields under the constant's name by default, so renaming a constant of
     * these enums stops old rows from loading that value. The initial values describe a fresh new
     * mail waiting in the queue; a loaded row replaces them.
     */
    @DatabaseField(columnName = "reason")
    private SendMessageReason sendMessageReason = SendMessageReason.NEW_MAIL;
    @DatabaseField(columnName = "state")
    private SendMessageState state = SendMessageState.QUEUED;
    @DatabaseField(columnName = "type")
    private SendMessageType sendMessageType = SendMessageType.NEW_MAIL;
    /**
     * The name of the HtmlBodyFactory that builds the body from the user's text and the linked mail.
     */
    @DatabaseField(columnName = "transaction_category")
    private MailItemTransactionCategory transactionCategory;
    /**
     * A plain string rather than an enum, so any value passes through setHtmlBodyFactory unchecked
     * and is stored as given.
     */
    @DatabaseField(columnName = "html_body_factory")
    private String htmlBodyFactory;
    /**
     * The text about the linked mail's attachments that goes into the body.
     */
    @DatabaseField(columnName = "linked_attach_metadata")
    private String linkedAttachMetadata = "";
    /**
     * Stored with Java serialization as one blob, so AttachPersistInfo must be Serializable and
     * changes to that class affect rows already saved. It starts empty rather than null, so a new
     * instance returns an empty list.
     */
    @DatabaseField(columnName = "attaches", dataType = DataType.SERIALIZABLE)
    private ArrayList<AttachPersistInfo> attachInfos = new ArrayList<>();
    /**
     * This and the linked fields below are written only by setLinked here; until then the strings
     * are null and linkedDate is 0.
     */
    @DatabaseField(columnName = "linked_from_full")
    private String linkedFromFull;
    @DatabaseField(columnName = "linked_from")
    private String linkedFrom;
    @DatabaseField(columnName = "linked_to")
    private String linkedTo;
    @DatabaseField(columnName = "linked_cc")
    private String linkedCc;
    @DatabaseField(columnName = "linked_bcc")
    private String linkedBcc;
    @DatabaseField(columnName = "linked_subject")
    private String linkedSubject;
    @DatabaseField(columnName = "linked_body_html")
    private String linkedHtmlBody;
    @DatabaseField(columnName = "linked_body_plain")
    private String linkedHtmlBodyPlain;
    @DatabaseField(columnName = "linked_date")
    private long linkedDate;

    /**
     * ORMLite builds loaded rows through this no-argument constructor.
     */
    public SendMessagePersistParamsImpl() {
    }

    /**
     * Same as the constructor; the fields keep their initial values: no id, reason and type
     * NEW_MAIL, state QUEUED, empty attachment list.
     */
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

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public MailItemTransactionCategory getTransactionCategory() {
        return transactionCategory;
    }

    public void setTransactionCategory(MailItemTransactionCategory transactionCategory) {
        this.transactionCategory = transactionCategory;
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

    /**
     * This class has no setter for it, so the value reaches an instance only when ORMLite loads it
     * from a row.
     */
    public String getErrorStatusId() {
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

    public void setSendDate(long sendDate) {
        this.sendDate = sendDate;
    }

    public SendMessageType getSendMessageType() {
        return sendMessageType;
    }

    public void setSendMessageType(SendMessageType sendMessageType) {
        this.sendMessageType = sendMessageType;
    }

    public String getHtmlBodyFactory() {
        return htmlBodyFactory;
    }

    public void setHtmlBodyFactory(String htmlBodyFactory) {
        this.htmlBodyFactory = htmlBodyFactory;
    }

    public String getLinkedAttachMetadata() {
        return linkedAttachMetadata;
    }

    public void setLinkedAttachMetadata(String linkedAttachMetadata) {
        this.linkedAttachMetadata = linkedAttachMetadata;
    }

    /**
     * Returns the stored list itself, so changes made by the caller are saved along with this
     * object.
     */
    public ArrayList<AttachPersistInfo> getAttachInfos() {
        return attachInfos;
    }

    /**
     * Copies the given list, so later changes to it do not reach this object; the attachment
     * objects themselves are shared, and a null list throws a NullPointerException.
     */
    public void saveAttachmentsEditorState(ArrayList<AttachPersistInfo> state) {
        attachInfos = new ArrayList<>(state);
    }

    /**
     * An editor that starts with the stored attachments.
     */
    public AttachmentsEditor createAttachmentsEditor() {
        // Passes the stored list itself, not a copy, and the editor's result comes back here only
        // through saveAttachmentsEditorState.
        return new AttachmentsEditor(attachInfos);
    }

    /**
     * Keeps the mail this one answers or forwards.
     */
    public void setLinked(BodyBuilder linked) {
        // Overwrites the same field that setSendingModeMessageId sets, so whichever of the two
        // runs last wins.
        sendingModeMessageId = linked.getId();
        // Each value is copied at call time, so later changes to the builder are not seen here.
        linkedFromFull = linked.getFromFull();
        linkedFrom = linked.getFrom();
        linkedTo = linked.getTo();
        linkedCc = linked.getCC();
        linkedBcc = linked.getBcc();
        linkedSubject = linked.getSubject();
        linkedHtmlBody = linked.getBodyHTML();
        linkedHtmlBodyPlain = linked.getBodyPlain();
        // The full date is stored as a long; getLinkedDate returns it unchanged.
        linkedDate = linked.getFullDate();
    }

    @Override
    public String getLinkedFromFull() {
        return linkedFromFull;
    }

    @Override
    public String getLinkedFrom() {
        return linkedFrom;
    }

    @Override
    public String getLinkedTo() {
        return linkedTo;
    }

    @Override
    public String getLinkedCc() {
        return linkedCc;
    }

    @Override
    public String getLinkedBcc() {
        return linkedBcc;
    }

    @Override
    public String getLinkedSubject() {
        return linkedSubject;
    }

    @Override
    public String getLinkedHtmlBody() {
        return linkedHtmlBody;
    }

    @Override
    public String getLinkedHtmlBodyPlain() {
        return linkedHtmlBodyPlain;
    }

    @Override
    public long getLinkedDate() {
        return linkedDate;
    }
}
