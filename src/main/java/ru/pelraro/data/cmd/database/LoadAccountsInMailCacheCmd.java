package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailboxProfile;

/**
 * Loads all accounts (profiles) of the mail database; the profile DAO keeps what it reads in its
 * object cache.
 */
public class LoadAccountsInMailCacheCmd extends DatabaseCommand<Void, MailboxProfile, String> {

    public LoadAccountsInMailCacheCmd(Context context) {
        super(context, MailboxProfile.class, null);
    }

    @Override
    public CommandResult.Result2<MailboxProfile, String> onExecute(Dao<MailboxProfile, String> dao) throws SQLException {
        return new CommandResult.Result2<>(dao.queryForAll());
    }
}
