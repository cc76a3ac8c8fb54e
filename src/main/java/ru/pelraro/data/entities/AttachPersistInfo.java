package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.Serializable;

/**
 * A file attached to a mail being written: where it is, its name and size, and the scale its
 * image is sent at (1 for the file as it is; the scaled size 0 while not scaled).
 */
@DatabaseTable(tableName = AttachPersistInfo.TABLE_NAME)
public class AttachPersistInfo implements Serializable {

    public static final String TABLE_NAME = "attach_persist_info";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "path")
    private String path;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "size")
    private long size;
    @DatabaseField(columnName = "scale_factor")
    private int scaleFactor = 1;
    @DatabaseField(columnName = "scaled_size")
    private long scaledSize;
    @DatabaseField(columnName = "file_id")
    private String fileId;

    public AttachPersistInfo() {
    }

    public long getId() {
        return id;
    }

    public static AttachPersistInfo fromFile(File file) {
        AttachPersistInfo info = new AttachPersistInfo();
        info.path = file.getAbsolutePath();
        info.name = file.getName();
        info.size = file.length();
        return info;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public void setScaleFactor(int scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setScaledSize(long scaledSize) {
        this.scaledSize = scaledSize;
    }

    /**
     * The id the attachment host gave the uploaded file; null before the upload.
     */
    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
