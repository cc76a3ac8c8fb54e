package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.mailapp.service.profilesharing.UserProfileData;

/**
 * Deletes the stored user profile data when an account goes. The table keeps no account column:
 * it holds the profile of the signed-in user only, so all of it is deleted.
 */
public class ClearUserProfileDataCommand extends DatabaseCommand<String, UserProfileData, Long> {

    public ClearUserProfileDataCommand(Context context, String login) {
        super(context, UserProfileData.class, login);
    }

    @Override
    public CommandResult.Result2<UserProfileData, Long> onExecute(Dao<UserProfileData, Long> dao) throws SQLException {
        return new CommandResult.Result2<>(dao.deleteBuilder().delete());
    }
}
