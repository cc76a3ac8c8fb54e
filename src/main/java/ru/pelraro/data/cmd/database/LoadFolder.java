/*
 * Loads one folder of an account by its id on the "DATABASE" executor. request is overridden to
 * fetch all of the account's folders and pick the matching id in memory. When no folder matches,
 * the result holds a new empty MailBoxFolder rather than null.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.network.AccountItemParams;

public class LoadFolder extends LoadEntity<Long, MailBoxFolder> {

    public LoadFolder(Context context, AccountItemParams<Long> params) {
        super(context, MailBoxFolder.class, params);
    }

    @Override
    public CommandResult.Result2<MailBoxFolder, Integer> request(Dao<MailBoxFolder, Integer> d) throws SQLException {
        // buildQuery filters only by account, so the id match happens here. With folders 3, 5 and
        // 9 and a requested id of 5, folder 5 is returned; a requested id of 7 gives an empty
        // folder.
        MailBoxFolder folder = findById(queryFolders(d), getParams().getId());
        return new CommandResult.Result2<>(folder == null ? createEmpty() : folder);
    }

    @Override
    protected QueryBuilder<MailBoxFolder, Integer> buildQuery(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        QueryBuilder<MailBoxFolder, Integer> builder = dao.queryBuilder();
        builder.where().eq("account", getParams().getAccount());
        return builder;
    }

    /**
     * Both createEmpty and createDefault return a fresh MailBoxFolder, so subclasses can change
     * the fallback by overriding createEmpty.
     */
    protected MailBoxFolder createEmpty() {
        return new MailBoxFolder();
    }

    private MailBoxFolder findById(List<MailBoxFolder> list, long id) {
        for (MailBoxFolder folder : list) {
            // The first folder in query order with a matching id is returned, so a duplicate id
            // later in the list is never reached.
            if (folder.getId() == id) {
                return folder;
            }
        }
        return null;
    }

    private List<MailBoxFolder> queryFolders(Dao<MailBoxFolder, Integer> d) throws SQLException {
        return d.query(buildQuery(d).prepare());
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        // The command is dispatched to the executor registered under "DATABASE" in the command
        // context.
        return context.getExecutor("DATABASE");
    }

    @Override
    protected MailBoxFolder createDefault() {
        return createEmpty();
    }
}
