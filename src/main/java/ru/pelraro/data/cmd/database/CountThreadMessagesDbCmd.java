/*
 * Counts the stored messages of one thread of one account, matching mail_thread_id to the params
 * id and account to the params account. The long count is narrowed to int for the result.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.network.AccountItemParams;

public class CountThreadMessagesDbCmd extends BaseThreadsAndMailsDbCmd<AccountItemParams<String>, MailMessage, String> {

	public CountThreadMessagesDbCmd(Context context, AccountItemParams<String> params) {
		super(context, MailMessage.class, params);
	}

	@Override
	public DatabaseCommandBase.Result2<MailMessage, String> onExecute(Dao<MailMessage, String> dao) throws SQLException {
		long countOf = dao.queryBuilder().where().eq("mail_thread_id", getParams().getId())
				.and().eq("account", getParams().getAccount()).countOf();
		return new DatabaseCommandBase.Result2<MailMessage, String>(((int) countOf));
	}
}
