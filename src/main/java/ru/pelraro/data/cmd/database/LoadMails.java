package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.LoadMailsParams;

/**
 * Loads a page of the stored mails of a folder of the account, newest first: the params' offset
 * and limit (a limit of 0 or less gives all the mails).
 */
public class LoadMails extends DatabaseCommand<LoadMailsParams<Long>, MailMessage, Integer> {

    public LoadMails(Context context, LoadMailsParams<Long> params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public CommandResult.Result2<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) throws SQLException {
        LoadMailsParams<Long> params = getParams();
        QueryBuilder<MailMessage, Integer> query = dao.queryBuilder().orderBy("date", false);
        query.where().eq(MailMessage.COL_NAME_ACCOUNT, params.getAccount()).and().eq("folder_id", params.getContainerId());
        if (params.getLimit() > 0) {
            query.offset((long) params.getOffset()).limit((long) params.getLimit());
        }
        return new CommandResult.Result2<>(query.query());
    }
}
