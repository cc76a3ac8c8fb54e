package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.mailapp.service.profilesharing.UserProfileData;

/**
 * Stores the user's profile as the server gave it, in place of the one stored before.
 */
public class InsertUserProfileDataCommand extends DatabaseCommand<UserProfileData, UserProfileData, Long> {

    public InsertUserProfileDataCommand(Context context, UserProfileData data) {
        super(context, UserProfileData.class, data);
    }

    @Override
    public CommandResult.Result2<UserProfileData, Long> onExecute(Dao<UserProfileData, Long> dao) throws SQLException {
        dao.deleteBuilder().delete();
        dao.create(getParams());
        return new CommandResult.Result2<UserProfileData, Long>((Object) getParams());
    }
}
