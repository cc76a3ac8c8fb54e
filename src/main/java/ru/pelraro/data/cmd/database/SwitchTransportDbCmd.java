/*
 * Clears a profile's stored data through the parent command, then writes the profile row itself
 * back. On success the count is the parent's count plus the rows updated for the profile; a null
 * or failed parent result is returned as it is.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailboxProfile;

public class SwitchTransportDbCmd extends ClearProfileDataCommand {

    public SwitchTransportDbCmd(Context context, MailboxProfile params) {
        super(context, params);
    }

    @Override
    public CommandResult.Result2<MailboxProfile, String> onExecute(Dao<MailboxProfile, String> dao) throws SQLException {
        CommandResult.Result2<MailboxProfile, String> result = super.onExecute(dao);
        if (result != null && !result.hasError()) {
            MailboxProfile params = getParams();
            int count = result.getCount() + dao.update(params);
            return new CommandResult.Result2<>(count);
        }
        return result;
    }
}
