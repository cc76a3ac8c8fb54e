/*
 * Removes an account profile by deleting its contacts through the content resolver, unregistering
 * push settings and then deleting the profile row. The result carries 1 when the row delete throws
 * SQLException and 0 otherwise. Contacts and settings are already gone even when the profile
 * delete fails.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.push.SettingsUtil;

public class DeleteProfileCommand extends DatabaseCommand<MailboxProfile, MailboxProfile, String> {

	public DeleteProfileCommand(Context context, MailboxProfile params) {
		super(context, MailboxProfile.class, params);
	}

	@Override
	public DatabaseCommandBase.Result2<MailboxProfile, String> onExecute(Dao<MailboxProfile, String> dao) {
		deleteLocalContacts();
		SettingsUtil.unregisterAccount(getContext(), getParams());
		try {
			dao.delete(getParams());
		} catch (SQLException e) {
			return new DatabaseCommandBase.Result2<MailboxProfile, String>(1);
		}
		return new DatabaseCommandBase.Result2<MailboxProfile, String>(0);
	}

	private static final Log log = Log.getLog(DeleteProfileCommand.class);

	private void deleteLocalContacts() {
		int count = getContext().getContentResolver().delete(Contact.CONTENT_URI,
				"account= ?", new String[]{getParams().getLogin()});
		log.v("deleteLocalContacs count=" + count);
	}
}
