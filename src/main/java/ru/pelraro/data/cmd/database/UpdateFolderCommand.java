package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailBoxFolder;

/**
 * Writes the fields of a folder that the app changes (name, counters, order, access) to its row,
 * found by folder id and account. The count is the number of rows changed.
 */
public class UpdateFolderCommand extends DatabaseCommand<MailBoxFolder, MailBoxFolder, Integer> {

    public UpdateFolderCommand(Context context, MailBoxFolder folder) {
        super(context, MailBoxFolder.class, folder);
    }

    @Override
    public CommandResult.Result2<MailBoxFolder, Integer> onExecute(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        MailBoxFolder folder = getParams();
        UpdateBuilder<MailBoxFolder, Integer> builder = dao.updateBuilder();
        builder.updateColumnValue("name", folder.getName())
                .updateColumnValue("messages_count", folder.getMessagesCount())
                .updateColumnValue("unread_count", folder.getUnreadMessagesCount())
                .updateColumnValue("sort_index", folder.getIndex())
                .updateColumnValue("access_type", folder.getAccessType());
        builder.where().eq(MailBoxFolder.COL_NAME_ID, folder.getId()).and()
                .eq(MailBoxFolder.COL_NAME_ACCOUNT, folder.getAccountName());
        return new CommandResult.Result2<>(builder.update());
    }
}
