/*
 * Counts an account's threads that have at least one representation in the folder given by the
 * params id. The count is narrowed to int.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.network.AccountItemParams;

public class CountThreadsInFolderDbCmd extends BaseThreadsAndMailsDbCmd<AccountItemParams<Long>, MailThread, String> {

	public CountThreadsInFolderDbCmd(Context context, AccountItemParams<Long> params) {
		super(context, MailThread.class, params);
	}

	@Override
	public DatabaseCommandBase.Result2<MailThread, String> onExecute(Dao<MailThread, String> dao) throws SQLException {
		QueryBuilder<MailThreadRepresentation, String> builder = getDao(MailThreadRepresentation.class).queryBuilder();
		// The raw clause ties each representation to the outer thread row, so EXISTS holds only
		// for threads that have a representation whose folder_id matches. A thread with two
		// representations in the folder is still counted once.
		builder.where().raw("mail_thread = mail_thread.id").and().eq("folder_id", getParams().getId());
		long countOf = dao.queryBuilder().where().eq("account", getParams().getAccount()).and().exists(builder).countOf();
		return new DatabaseCommandBase.Result2<MailThread, String>(((int) countOf));
	}
}
