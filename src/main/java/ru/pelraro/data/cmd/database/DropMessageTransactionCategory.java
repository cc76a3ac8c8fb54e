/*
 * Resets transaction_category to MailItemTransactionCategory.NO_CATEGORIES on the message matching
 * both the params account and _id. The number of updated rows is the result, so a message with the
 * same _id under another account is left unchanged and yields 0.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.network.AccountItemParams;

public class DropMessageTransactionCategory extends DatabaseCommand<AccountItemParams, MailMessage, String> {
	@Override
	public DatabaseCommandBase.Result2<MailMessage, String> onExecute(Dao<MailMessage, String> dao) throws SQLException {
		UpdateBuilder<MailMessage, String> updateBuilder = dao.updateBuilder();
		updateBuilder.updateColumnValue("transaction_category", MailItemTransactionCategory.NO_CATEGORIES).
				where().
				eq("account", getParams().getAccount()).
				and().
				eq("_id", getParams().getId());

		int updateResult = updateBuilder.update();
		return new DatabaseCommandBase.Result2<MailMessage, String>(updateResult);
	}

	protected DropMessageTransactionCategory() {
		super(null, null, null);
	}
}
