/*
 * Reads the one content row that matches both the account and the message id. When no row matches,
 * the content given at construction is used instead. The answer is a list of zero or one item. The
 * content types travel in the params as a fixed list.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.entities.MailMessageContent;

/**
 * Selects the stored content of a mail by its id and account. Given the content the server just
 * returned, that content is the answer when no row is stored.
 */
public class SelectMailContent extends DatabaseCommand<SelectMailContent.Params, MailMessageContent, Integer> {

    /**
     * Null from the two-argument constructor; then a missing row gives an empty list.
     */
    private final MailMessageContent fallback;

    public SelectMailContent(Context context, Params params) {
        this(context, params, null);
    }

    public SelectMailContent(Context context, Params params, MailMessageContent fallback) {
        super(context, MailMessageContent.class, params);
        this.fallback = fallback;
    }

    @Override
    public CommandResult.Result2<MailMessageContent, Integer> request(Dao<MailMessageContent, Integer> dao) throws SQLException {
        // queryForFirst returns the first matching row when there are several, and null when there
        // is none.
        MailMessageContent content = dao.queryBuilder().where()
                .eq(MailMessageContent.COL_NAME_ACCOUNT, getParams().getLogin()).and()
                .eq(MailMessageContent.COL_NAME_ID, getParams().getMessageId())
                .queryForFirst();
        // The fallback is used only when nothing is stored, so a stored row always wins over it.
        if (content == null) {
            content = fallback;
        }
        // Both lists are immutable, with size 0 or 1.
        return new CommandResult.Result2<>(content == null ? Collections.<MailMessageContent>emptyList()
                : Collections.singletonList(content));
    }

    /**
     * The parts of a mail's content a screen asks for.
     */
    public enum ContentType {
        HTML, FORMATTED_HTML, AMP
    }

    public static class Params {
        private final String messageId;
        private final String login;
        private final List<ContentType> contentTypes;

        public Params(String messageId, String login, ContentType... contentTypes) {
            this.messageId = messageId;
            this.login = login;
            // Arrays.asList gives a fixed-size list backed by the varargs array; passing no types
            // gives an empty list.
            this.contentTypes = Arrays.asList(contentTypes);
        }

        public String getMessageId() {
            return messageId;
        }

        public String getLogin() {
            return login;
        }

        public List<ContentType> getContentTypes() {
            return contentTypes;
        }
    }
}
