package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The saved parameters of a mail being sent. Only its row id is stored so far: the code here reads no other field of it.
 */
@DatabaseTable(tableName = SendMessagePersistParamsImpl.TABLE_NAME)
public class SendMessagePersistParamsImpl {

    public static final String TABLE_NAME = "send_message_params";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;

    public SendMessagePersistParamsImpl() {
    }

    public long getId() {
        return id;
    }
}
