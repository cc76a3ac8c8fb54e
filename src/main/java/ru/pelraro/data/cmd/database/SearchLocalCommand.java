package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.cache.CacheSelection;
import ru.pelraro.data.cache.MailsCache;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SearchSelectionVisitor;

/**
 * Finds a page of the account's stored mails that match the search, newest first: the params'
 * offset and limit (a limit of 0 or less gives all of them).
 */
public class SearchLocalCommand extends DatabaseCommand<LoadMailsParams<MailboxSearch>, MailMessage, Integer> {

    public SearchLocalCommand(Context context, LoadMailsParams<MailboxSearch> params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public CommandResult.Result2<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) throws SQLException {
        LoadMailsParams<MailboxSearch> params = getParams();
        CacheSelection selection = params.getContainerId().acceptVisitor(new SearchSelectionVisitor(params.getAccount()))
                .getSelectionBuilder().withCount(params.getLimit()).build();
        return new CommandResult.Result2<>(MailsCache.select(dao, selection, params.getOffset()));
    }
}
