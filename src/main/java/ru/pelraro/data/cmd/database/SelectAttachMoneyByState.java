package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.AttachMoney;

/**
 * Loads the money transfers in one of the app's own states (for example those to cancel).
 */
public class SelectAttachMoneyByState extends DatabaseCommand<AttachMoney.State, AttachMoney, Long> {

    public SelectAttachMoneyByState(Context context, AttachMoney.State state) {
        super(context, AttachMoney.class, state);
    }

    @Override
    public CommandResult.Result2<AttachMoney, Long> onExecute(Dao<AttachMoney, Long> dao) throws SQLException {
        return new CommandResult.Result2<>(dao.queryForEq("state", getParams()));
    }
}
