/*
 * Loads the AttachMoney rows whose message_content column equals the given id, using ORMLite's
 * queryForEq; the data is the list of matches, empty when no row has that id.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.AttachMoney;

/**
 * Loads the money transfers attached to one mail content (by its row id).
 */
public class SelectAttachMoneyByMessageContent extends DatabaseCommand<Integer, AttachMoney, Long> {

    public SelectAttachMoneyByMessageContent(Context context, Integer messageContentId) {
        super(context, AttachMoney.class, messageContentId);
    }

    @Override
    public CommandResult.Result2<AttachMoney, Long> onExecute(Dao<AttachMoney, Long> dao) throws SQLException {
        return new CommandResult.Result2<>(dao.queryForEq("message_content", getParams()));
    }
}
