/*
 * Loads a single message by account and id, returning a result that wraps a list with either that
 * message or nothing.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collections;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.network.AccountItemParams;

public class LoadMessageDbCmd extends DatabaseCommand<AccountItemParams<String>, MailMessage, String> {
    public LoadMessageDbCmd(Context context, AccountItemParams<String> params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public CommandResult.Result2<MailMessage, String> request(Dao<MailMessage, String> d) throws SQLException {
        MailMessage result = d.queryBuilder().where()
                .eq("account", getParams().getAccount()).and()
                .eq("_id", getParams().getId())
                .queryForFirst();
        // A missing row becomes an empty list rather than null, so callers test for emptiness; a
        // found message becomes a one-element list.
        return new CommandResult.Result2<>(result == null ? Collections.emptyList() : Collections.singletonList(result));
    }
}
