/*
 * Maps a mail's file kept in the user's cloud to a row of attach_cloud: the cloud's file id, the
 * mail content it belongs to, and the name, MIME type and size read through AttachInformation. The
 * constructor sets only the file id and the content link, so name and type stay null and size 0
 * until a stored row is read.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.pelraro.logic.content.AttachInformation;

/**
 * A file of the mail stored in the user's cloud.
 */
@DatabaseTable(tableName = AttachCloud.TABLE_NAME)
public class AttachCloud implements AttachInformation {

    public static final String TABLE_NAME = "attach_cloud";

    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    /**
     * The column is named messageContent explicitly rather than after the field, so any query by
     * content must use this exact name.
     */
    @DatabaseField(columnName = "messageContent", foreign = true)
    private MailMessageContent messageContent;
    @DatabaseField(columnName = "file_id")
    private String fileId;
    @DatabaseField(columnName = "path_to_prefetch")
    private String pathToPrefetch;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "content_type")
    private String contentType;
    @DatabaseField(columnName = "size")
    private long size;

    public AttachCloud() {
    }

    public AttachCloud(String fileId, MailMessageContent messageContent) {
        this.fileId = fileId;
        this.messageContent = messageContent;
    }

    public String getFileId() {
        return fileId;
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
