/*
 * Removes an account's local data on the "DATABASE" executor. It first waits on a pending
 * account-removal result and then runs the inherited per-account bulk delete. After that it
 * deletes the profile row and the account's contacts, unregisters push settings and cleans stored
 * content. The boolean taken from accountFuture becomes the command result, not a count of deleted
 * rows.
 */
package ru.pelraro.data.cmd.database;

import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.sql.SQLException;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.ContentCleaner;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.push.SettingsUtil;

public class ClearProfileCommand extends ClearProfileDataCommand {

	private static final Log log = Log.getLog(ClearProfileCommand.class);
	/**
	 * Holds the pending account-removal result that deleteMessages reads; while it is null the
	 * command reports false.
	 */
	private AccountManagerFuture<Boolean> accountFuture;

	@NonNull
	@Override
	protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
		return commandContext.getExecutor("DATABASE");
	}

	/**
	 * Blocks on accountFuture. A cancelled, failed or I/O-broken result is printed and yields
	 * false, and the rest of onExecute still runs.
	 */
	private boolean deleteMessages() {
		log.v("remove account from AccountFromManager:" + getParams().getLogin());
		if (accountFuture == null) {
			return false;
		}
		try {
			return accountFuture.getResult();
		} catch (OperationCanceledException | IOException | AuthenticatorException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void deleteFolders() {
		int count = getContext().getContentResolver().delete(Contact.CONTENT_URI,
				"account= ?", new String[]{getParams().getLogin()});
		log.v("deleteLocalContacs count=" + count);
	}

	/**
	 * Deletes the MailboxProfile row that matches the params object through the generic DAO.
	 */
	private void deleteThreads() throws SQLException {
		Dao<MailboxProfile, String> profileDao = getDao(MailboxProfile.class);
		profileDao.delete(getParams());
	}

	@Override
	public DatabaseCommandBase.Result2<MailboxProfile, String> onExecute(Dao<MailboxProfile, String> dao) throws SQLException {
		boolean dataCleared = deleteMessages();
		// The inherited deletes remove rows that are found by login before the profile row itself
		// goes; their summed count is dropped here.
		super.onExecute(dao);
		deleteThreads();
		deleteFolders();
		SettingsUtil.unregisterAccount(getContext(), getParams());
		ContentCleaner.cleanAccount(getContext(), getParams().getLogin());
		return new DatabaseCommandBase.Result2<>(dataCleared);
	}

	protected ClearProfileCommand() {
		super(null, null);
	}

}
