package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessageContent;

/**
 * Stores a mail content the server gave: it takes the place of the stored content of the same
 * mail and account, if any. The result is the number of rows written.
 */
public class InsertMailContentCommand extends DatabaseCommand<InsertMailContentCommand.Params, MailMessageContent, Integer> {

    public InsertMailContentCommand(Context context, Params params) {
        super(context, MailMessageContent.class, params);
    }

    @Override
    public CommandResult.Result2<MailMessageContent, Integer> onExecute(Dao<MailMessageContent, Integer> dao) throws SQLException {
        MailMessageContent content = getParams().content;
        MailMessageContent stored = dao.queryBuilder().where()
                .eq(MailMessageContent.COL_NAME_ACCOUNT, content.getAccount()).and()
                .eq(MailMessageContent.COL_NAME_ID, content.getId()).queryForFirst();
        if (stored != null) {
            content.setGeneratedId(stored.getGeneratedId());
            return new CommandResult.Result2<>(dao.update(content));
        }
        return new CommandResult.Result2<>(dao.create(content));
    }

    public static class Params {

        private final MailMessageContent content;

        public Params(MailMessageContent content) {
            this.content = content;
        }
    }
}
