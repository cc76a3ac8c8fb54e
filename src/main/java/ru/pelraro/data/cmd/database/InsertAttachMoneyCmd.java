/*
 * Creates one row for the given AttachMoney through the DAO; the result carries the row count that
 * create reports, which is 1 on success.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.AttachMoney;

/**
 * Stores a money transfer attached to a mail.
 */
public class InsertAttachMoneyCmd extends DatabaseCommand<AttachMoney, AttachMoney, Long> {

    public InsertAttachMoneyCmd(Context context, AttachMoney attachMoney) {
        super(context, AttachMoney.class, attachMoney);
    }

    @Override
    public CommandResult.Result2<AttachMoney, Long> onExecute(Dao<AttachMoney, Long> dao) throws SQLException {
        return new CommandResult.Result2<>(dao.create(getParams()));
    }
}
