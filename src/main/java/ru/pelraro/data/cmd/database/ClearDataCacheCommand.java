package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.ObjectCache;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.content.SqliteHelper;

/**
 * Drops what the object cache of the mail database holds of an account that goes: its profile,
 * and the cached entities of every other table (they are keyed by row, not by account, and are
 * read again from the database when asked for). The other profiles stay cached.
 */
public class ClearDataCacheCommand extends MailCommand<String, Void> {

    private final ObjectCache cache;

    public ClearDataCacheCommand(ObjectCache cache, String login) {
        super(login);
        this.cache = cache;
    }

    @Override
    protected Void onExecute(CommandContext context) {
        cache.remove(MailboxProfile.class, getParams());
        for (Class<?> entity : SqliteHelper.getEntities()) {
            if (entity != MailboxProfile.class) {
                cache.clear(entity);
            }
        }
        return null;
    }
}
