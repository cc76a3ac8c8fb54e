/*
 * Builds the search screen's starting lists in one run on the database executor: first the newest
 * recent searches, then the distinct senders of the account's stored mails, split into one
 * suggestion per address. Both lists are kept in fields filled by onExecute and read through the
 * getters after the command has run.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.RecentMailboxSearch;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.ui.fragments.mailbox.SearchSuggestion;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Loads what a search screen offers before the user types: the recent searches, newest first,
 * and as suggestions the senders of the mailbox's stored mails. The result is OK, or ERROR with the
 * database exception.
 */
@LogConfig(logLevel = Level.D, logTag = "LoadRecentSearchCommand")
public class LoadRecentSearchCommand extends MailCommand<MailboxContext, CommandStatus<?>> {

    private static final Log log = Log.getLog(LoadRecentSearchCommand.class);
    /**
     * Caps both queries: at most 10 recent searches and 10 distinct sender values; one sender
     * value can hold several addresses, so the suggestions may number more than 10.
     */
    private static final long MAX_ITEMS = 10;

    private final Context context;
    /**
     * These are the same lists the getters hand out, so they hold data only once onExecute has
     * run.
     */
    private final List<RecentMailboxSearch> searches = new ArrayList<>();
    private final List<SearchSuggestion> suggestions = new ArrayList<>();

    public LoadRecentSearchCommand(Context context, MailboxContext mailboxContext) {
        super(mailboxContext);
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext commandContext) {
        try {
            Dao<RecentMailboxSearch, Long> recent = MailContentProvider.getDao(context, RecentMailboxSearch.class);
            // Ordering by _id descending and then limiting keeps the rows with the highest ids.
            searches.addAll(recent.queryBuilder().orderBy("_id", false).limit(MAX_ITEMS).query());
            Dao<MailMessageContent, Integer> contents = MailContentProvider.getMailsContentDao(context);
            // Only from_address is selected, so the returned rows carry just the sender; distinct
            // drops repeated values, the account filter keeps other logins' mails out and null
            // senders are skipped.
            List<MailMessageContent> senders = contents.queryBuilder().distinct().selectColumns("from_address")
                    .limit(MAX_ITEMS).where().eq(MailMessageContent.COL_NAME_ACCOUNT, getParams().getProfile().getLogin())
                    .and().isNotNull("from_address").query();
            for (MailMessageContent sender : senders) {
                // The tokenizer splits a header value into one token per address, so a value
                // listing two addresses gives two suggestions, each with its display name and
                // address.
                for (Rfc822Token token : Rfc822Tokenizer.tokenize(sender.getFrom())) {
                    suggestions.add(new SearchSuggestion(token.getName(), token.getAddress()));
                }
            }
            return new CommandStatus.OK<>();
        } catch (SQLException e) {
            // When the sender query fails, the searches already added stay in the list.
            log.e("Unable to load recent searches", e);
            return new CommandStatus.ERROR<>(e);
        }
    }

    public List<RecentMailboxSearch> getSearches() {
        return searches;
    }

    public List<SearchSuggestion> getSuggestions() {
        return suggestions;
    }
}
