package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.LoadMailsParams;

/**
 * Loads a page of the stored threads of a folder of the account (their rows in the folder), by the
 * params' offset and limit (a limit of 0 or less gives all).
 */
public class LoadThreadRepresentations extends DatabaseCommand<LoadMailsParams<Long>, MailThreadRepresentation, Integer> {

    public LoadThreadRepresentations(Context context, LoadMailsParams<Long> params) {
        super(context, MailThreadRepresentation.class, params);
    }

    @Override
    public CommandResult.Result2<MailThreadRepresentation, Integer> request(Dao<MailThreadRepresentation, Integer> dao) throws SQLException {
        LoadMailsParams<Long> params = getParams();
        Dao<MailThread, String> threads = getDao(MailThread.class);
        QueryBuilder<MailThread, String> accountThreads = threads.queryBuilder().selectColumns("id");
        accountThreads.where().eq("account", params.getAccount());
        QueryBuilder<MailThreadRepresentation, Integer> query = dao.queryBuilder();
        query.where().eq("folder_id", params.getContainerId()).and().in("mail_thread", accountThreads);
        if (params.getLimit() > 0) {
            query.offset((long) params.getOffset()).limit((long) params.getLimit());
        }
        return new CommandResult.Result2<>(query.query());
    }
}
