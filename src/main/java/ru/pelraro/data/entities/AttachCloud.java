package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A file of the mail stored in the user's cloud.
 */
@DatabaseTable(tableName = AttachCloud.TABLE_NAME)
public class AttachCloud {

    public static final String TABLE_NAME = "attach_cloud";

    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "messageContent", foreign = true)
    private MailMessageContent messageContent;
    @DatabaseField(columnName = "file_id")
    private String fileId;
    @DatabaseField(columnName = "path_to_prefetch")
    private String pathToPrefetch;

    public AttachCloud() {
    }

    public AttachCloud(String fileId, MailMessageContent messageContent) {
        this.fileId = fileId;
        this.messageContent = messageContent;
    }

    public String getFileId() {
        return fileId;
    }
}
