package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.LoadMailsParams;

/**
 * Loads a page of the stored mails of a thread of the account, newest first, by the params' offset
 * and limit (a limit of 0 or less gives all).
 */
public class LoadThreadMessages extends DatabaseCommand<LoadMailsParams<String>, MailMessage, Integer> {

    public LoadThreadMessages(Context context, LoadMailsParams<String> params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public CommandResult.Result2<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) throws SQLException {
        LoadMailsParams<String> params = getParams();
        QueryBuilder<MailMessage, Integer> query = dao.queryBuilder().orderBy("date", false);
        query.where().eq(MailMessage.COL_NAME_ACCOUNT, params.getAccount()).and().eq("mail_thread_id", params.getContainerId());
        if (params.getLimit() > 0) {
            query.offset((long) params.getOffset()).limit((long) params.getLimit());
        }
        return new CommandResult.Result2<>(query.query());
    }
}
