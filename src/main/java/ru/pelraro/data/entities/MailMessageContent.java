/*
 * Maps the loaded body of one mail with ORMLite: addresses, the HTML bodies, an AMP body, a DKIM
 * result, bill JSON, smart-reply flags and the mail's date. Attachments, links, cloud files and
 * money transfers are ORMLite foreign collections whose rows refer to this row's generated id;
 * they are lazy, so each pass over one queries the database. Beside them, loadedAttaches and
 * loadedAttachMoney are in-memory lists that a caller fills from a server response. The class also
 * acts as a BodyBuilder by mapping its own fields: the full sender is from, while the blind copies
 * and the plain body are null. getMailRuBillMeta parses the stored bill JSON each time it is
 * called.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import android.text.util.Rfc822Tokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.pelraro.logic.content.MetaMailRuBill;
import ru.pelraro.ui.fragments.mailbox.newmail.BodyBuilder;

/**
 * The loaded body of a mail. _id is the message id, the generated id is the row that attachments
 * refer to.
 */
@DatabaseTable(tableName = MailMessageContent.TABLE_NAME)
public class MailMessageContent implements RawId<String>, BodyBuilder {

    public static final String TABLE_NAME = "mail_message_content";
    public static final String COL_NAME_ID = "_id";
    public static final String COL_NAME_ACCOUNT = "account";

    /**
     * The generated key that attachment rows point at; it is 0 until the row is inserted, so a row
     * must exist before its attachments can refer to it.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int rowId;
    /**
     * Unique together with account: one stored body per message id within an account.
     */
    @DatabaseField(columnName = COL_NAME_ID, uniqueCombo = true)
    private String id;
    @DatabaseField(columnName = COL_NAME_ACCOUNT, uniqueCombo = true, index = true)
    private String account;
    @DatabaseField(columnName = "subject")
    private String subject;
    @DatabaseField(columnName = "from_address")
    private String from;
    @DatabaseField(columnName = "to_address")
    private String to;
    @DatabaseField(columnName = "cc_address")
    private String cc;
    @DatabaseField(columnName = "reply_to")
    private String replyTo;
    @DatabaseField(columnName = "attach_count")
    private int attachCount;
    @DatabaseField(columnName = "attach_link_group_id")
    private String attachLinkGroupId;
    /**
     * Lazy (eager = false): ORMLite fills this only for instances it reads, and each iteration
     * runs a query; on an instance built with a constructor it stays null, which is why the
     * getters test for null.
     */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<Attach> attaches;
    @DatabaseField(columnName = "body_html")
    private String bodyHtml;
    @DatabaseField(columnName = "formatted_html_body")
    private String formattedBodyHtml;
    @DatabaseField(columnName = "calendar_html_thumbnail")
    private String calendarHtmlThumbnail;
    @ForeignCollectionField(eager = false)
    private ForeignCollection<AttachLink> attachLinks;
    @ForeignCollectionField(eager = false)
    private ForeignCollection<AttachCloud> attachmentsCloud;
    @ForeignCollectionField(eager = false)
    private ForeignCollection<AttachCloudStock> attachmentsCloudStock;
    @DatabaseField(columnName = "amp_body")
    private String ampBody;
    @DatabaseField(columnName = "dkim")
    private Dkim dkim;
    @DatabaseField(columnName = "contact_meta")
    private String contactMeta;
    @DatabaseField(columnName = "has_images")
    private boolean hasImages;
    @DatabaseField(columnName = "smart_reply")
    private boolean smartReply;
    /**
     * The raw JSON text; it is parsed only when getMailRuBillMeta is called.
     */
    @DatabaseField(columnName = "bill_meta")
    private String billMeta;
    private List<Attach> loadedAttaches = new ArrayList<>();
    @ForeignCollectionField(eager = false)
    private ForeignCollection<AttachMoney> attachMoney;
    /**
     * Also held in memory only, like loadedAttaches.
     */
    private List<AttachMoney> loadedAttachMoney = new ArrayList<>();
    @DatabaseField(columnName = "smart_reply_stage")
    private boolean smartReplyStage;
    /**
     * Milliseconds, returned by getFullDate.
     */
    @DatabaseField(columnName = "date")
    private long date;

    /**
     * The result of the sender's DKIM signature check.
     */
    public enum Dkim {
        PASS, FAIL
    }

    /**
     * ORMLite needs a no-argument constructor to build instances when it reads rows.
     */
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
        // Gives "0" before the row is inserted.
        return String.valueOf(rowId);
    }

    @Override
    public void setGeneratedId(String generatedId) {
        // Integer.parseInt throws NumberFormatException for null or non-numeric text, so only a
        // number's string form fits here.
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

    public String getCC() {
        return cc;
    }

    public void setCC(String cc) {
        this.cc = cc;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public int getAttachCount() {
        return attachCount;
    }

    public void setAttachCount(int attachCount) {
        this.attachCount = attachCount;
    }

    /**
     * The attachments the server listed with the content, stored with it.
     */
    public void setLoadedAttaches(List<Attach> attaches) {
        // The list is kept as given, not copied, and attachCount is set from its size, e.g. three
        // attachments give 3; a null list throws NullPointerException at size().
        loadedAttaches = attaches;
        attachCount = attaches.size();
    }

    public List<Attach> getLoadedAttaches() {
        return loadedAttaches;
    }

    /**
     * The money transfers the server listed with the content, stored with it.
     */
    public void setLoadedAttachMoney(List<AttachMoney> attachMoney) {
        // Unlike setLoadedAttaches, no count is updated here.
        loadedAttachMoney = attachMoney;
    }

    public List<AttachMoney> getLoadedAttachMoney() {
        return loadedAttachMoney;
    }

    /**
     * The stored money transfers of this mail.
     */
    public Collection<AttachMoney> getAttachMoney() {
        // Copies the foreign collection, which reads every stored row once; the returned list is a
        // detached snapshot, and a missing collection gives an empty one.
        return attachMoney == null ? new ArrayList<AttachMoney>() : new ArrayList<>(attachMoney);
    }

    public String getAttachLinkGroupId() {
        return attachLinkGroupId;
    }

    /**
     * The stored attachments of this mail with the given disposition.
     */
    public List<Attach> getAttachList(Attach.Disposition disposition) {
        // Each call scans all stored attachments, querying the database through the lazy
        // collection; the result is a new list, empty when nothing matches or the collection is
        // null.
        List<Attach> list = new ArrayList<>();
        if (attaches != null) {
            for (Attach attach : attaches) {
                if (attach.getDisposition() == disposition) {
                    list.add(attach);
                }
            }
        }
        return list;
    }

    public boolean hasInlineAttaches() {
        // Builds the whole inline list only to test whether it is empty.
        return !getAttachList(Attach.Disposition.INLINE).isEmpty();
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

    /**
     * All stored attachments of this mail, of any disposition.
     */
    public List<Attach> getAttachList() {
        // A detached copy of every stored attachment; an empty list when the collection is null.
        return attaches == null ? new ArrayList<Attach>() : new ArrayList<>(attaches);
    }

    public Collection<AttachLink> getAttachLinksList() {
        // Unlike getAttachList, this returns the foreign collection itself rather than a copy; the
        // fallback from Collections.emptyList cannot be modified.
        return attachLinks == null ? Collections.<AttachLink>emptyList() : attachLinks;
    }

    public Collection<AttachCloud> getAttachmentsCloud() {
        return attachmentsCloud == null ? Collections.<AttachCloud>emptyList() : attachmentsCloud;
    }

    public Collection<AttachCloudStock> getAttachmentsCloudStock() {
        return attachmentsCloudStock == null ? Collections.<AttachCloudStock>emptyList() : attachmentsCloudStock;
    }

    /**
     * The AMP version of the body, or null when the mail has none.
     */
    public String getAmpBody() {
        return ampBody;
    }

    /**
     * Null when the check result is unknown.
     */
    public Dkim getDkim() {
        return dkim;
    }

    public String getContactMeta() {
        return contactMeta;
    }

    public boolean hasImages() {
        return hasImages;
    }

    public boolean isSmartReply() {
        return smartReply;
    }

    public void setSmartReply(boolean smartReply) {
        this.smartReply = smartReply;
    }

    /**
     * The bill the mail carries (a fine, a receipt, a top-up, a cart), as its JSON object.
     */
    public void setBillMeta(String billMeta) {
        this.billMeta = billMeta;
    }

    /**
     * The bill the mail carries; null when it carries none or its data lacks a required field.
     */
    public MetaMailRuBill getMailRuBillMeta() {
        // No stored bill text means the mail carries no bill.
        if (billMeta == null) {
            return null;
        }
        try {
            JSONObject bill = new JSONObject(billMeta);
            List<String> photos = new ArrayList<>();
            // optJSONArray gives null when "photos" is absent or not an array; the loop tests for
            // null on each pass, so either case yields an empty photo list.
            JSONArray photoUrls = bill.optJSONArray("photos");
            for (int i = 0; photoUrls != null && i < photoUrls.length(); i++) {
                photos.add(photoUrls.getString(i));
            }
            // skin, show, merchantId, paymentURL and detailedURL are read with get*, which throws
            // JSONException when a field is missing or of the wrong type, so any such field turns
            // the whole result into null; every other field goes through optText and may be null.
            return new MetaMailRuBill(bill.getString("skin"), bill.getBoolean("show"), bill.getString("merchantId"),
                    bill.getString("paymentURL"), bill.getString("detailedURL"), optText(bill, "amount"),
                    optText(bill, "receiver"), optText(bill, "currency"), optText(bill, "description"),
                    optText(bill, "address"), optText(bill, "remains"), optText(bill, "total"), optText(bill, "phone"),
                    optText(bill, "period"), optText(bill, "payer"), optText(bill, "previewImage"),
                    optText(bill, "linkReceipt"), optText(bill, "attachId"), optText(bill, "providerLogo"),
                    optText(bill, "rechargeThreshold"), optText(bill, "amountWithDiscount"),
                    optText(bill, "articleKoapDescription"), optText(bill, "violationPlace"),
                    optText(bill, "documentNumber"), optText(bill, "dateDeadlineDiscount"), photos);
        } catch (JSONException e) {
            // Also reached when the stored text is not valid JSON.
            return null;
        }
    }

    private static String optText(JSONObject object, String name) {
        // isNull is true both for an absent key and for a JSON null, and either gives null;
        // without that test optString would return the text "null" for a JSON null. Other values
        // become strings, e.g. "amount": 150 gives "150".
        return object.isNull(name) ? null : object.optString(name);
    }

    /**
     * Whether the smart replies offered for this mail are of the trial stage.
     */
    public boolean isSmartReplyStage() {
        return smartReplyStage;
    }

    public void setSmartReplyStage(boolean smartReplyStage) {
        this.smartReplyStage = smartReplyStage;
    }

    public void setDate(long date) {
        this.date = date;
    }

    @Override
    public String getFromFull() {
        // The full sender is the stored From text as it is.
        return from;
    }

    /**
     * A received mail does not tell its blind copies.
     */
    @Override
    public String getBcc() {
        return null;
    }

    /**
     * The mail's date, in milliseconds.
     */
    @Override
    public long getFullDate() {
        return date;
    }

    /**
     * The body is kept as HTML only.
     */
    @Override
    public String getBodyPlain() {
        return null;
    }

    /**
     * How many addresses the mail went to (To and Cc).
     */
    public int getRecipientsCount() {
        return Rfc822Tokenizer.tokenize(to == null ? "" : to).length
                + Rfc822Tokenizer.tokenize(cc == null ? "" : cc).length;
    }
}
