/*
 * Maps one attachment of a loaded mail to a row of the attach table through ORMLite, tied to an
 * account and to the mail content it came from. The part-id constructor sets only those links.
 * setFile fills in name, size and MIME type later, and until then they stay null and 0. Through
 * AttachInformation its name, type and size are read the same way as the other attachment kinds,
 * which lets calcTotalAttachesSize add them up together.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.pelraro.logic.content.AttachInformation;

import java.util.Collection;

/**
 * An attachment of a loaded mail.
 */
@DatabaseTable(tableName = Attach.TABLE_NAME)
public class Attach implements AttachInformation {

    public static final String TABLE_NAME = "attach";

    public enum Disposition {
        ATTACHMENT, INLINE
    }

    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "part_id")
    private String partId;
    @DatabaseField(columnName = "account", index = true)
    private String account;
    /**
     * No columnName is given, so the column is named after the field, and renaming the field
     * renames the column. The column holds only the content's id.
     */
    @DatabaseField(foreign = true)
    private MailMessageContent mMessageContent;
    @DatabaseField(columnName = "size")
    private long size;
    /**
     * Stored as the constant's name in text, so renaming a constant leaves existing rows holding a
     * name that no longer matches.
     */
    @DatabaseField(columnName = "disposition", dataType = DataType.ENUM_STRING)
    private Disposition disposition = Disposition.ATTACHMENT;
    @DatabaseField(columnName = "thumbnail_html")
    private String thumbnailHtml;
    @DatabaseField(columnName = "path_to_prefetch")
    private String pathToPrefetch;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "content_type")
    private String contentType;

    public Attach() {
    }

    public Attach(String partId, String account, MailMessageContent content) {
        this.partId = partId;
        this.account = account;
        this.mMessageContent = content;
    }

    /**
     * Adds up getFileSizeInBytes of every item, whatever its kind. An empty collection gives 0,
     * and files of 1500 and 2500 bytes give 4000. A null collection throws as soon as the loop
     * starts.
     */
    public static long calcTotalAttachesSize(Collection<? extends AttachInformation> attaches) {
        long total = 0;
        for (AttachInformation attach : attaches) {
            total += attach.getFileSizeInBytes();
        }
        return total;
    }

    /**
     * The file the attachment is: its name, size in bytes and MIME type.
     */
    public void setFile(String name, long size, String contentType) {
        this.name = name;
        this.size = size;
        this.contentType = contentType;
    }

    public void setMessageContent(MailMessageContent content) {
        mMessageContent = content;
    }

    public String getPartId() {
        return partId;
    }

    public String getThumbnailHtml() {
        return thumbnailHtml;
    }

    public Disposition getDisposition() {
        return disposition;
    }

    @Override
    public String getFullName() {
        return name;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public long getFileSizeInBytes() {
        return size;
    }
}
