/*
 * Sets messages_last_modified to 1 on one folder, matched by both _id and account from the params.
 * The number of updated rows is the result, which is 0 when no folder of that account has the id.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.network.AccountItemParams;

public class DropLastModifiedCommand extends DatabaseCommand<AccountItemParams<Long>, MailBoxFolder, Integer> {


	public DropLastModifiedCommand(Context context, AccountItemParams<Long> params) {
		super(context, MailBoxFolder.class, params);
	}

	@Override
	public DatabaseCommandBase.Result2<MailBoxFolder, Integer> onExecute(Dao<MailBoxFolder, Integer> dao) throws SQLException {
		UpdateBuilder<MailBoxFolder, Integer> updateBuilder = dao.updateBuilder();
		updateBuilder.where().eq("_id", getParams().getId()).and().
				eq("account", getParams().getAccount());
		updateBuilder.updateColumnValue("messages_last_modified", 1);
		return new DatabaseCommandBase.Result2<MailBoxFolder, Integer>(updateBuilder.update());
	}

}
