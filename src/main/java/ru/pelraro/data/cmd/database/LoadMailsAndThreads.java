/*
 * Reuses LoadMails and LoadThreadRepresentations on the same params and joins their lists into one
 * list of folder entities: mails first, then thread rows, then meta threads.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.FolderEntity;

/**
 * Loads a page of a folder's stored mails and a page of its stored threads, and with meta threads
 * on the account's meta threads of the folder; the result lists them all.
 */
public class LoadMailsAndThreads extends DatabaseCommand<LoadMailsParams<Long>, MailMessage, Integer> {

    /**
     * When true, the account's meta threads whose folder_id equals the container id are appended.
     */
    private final boolean metaThreads;

    public LoadMailsAndThreads(Context context, LoadMailsParams<Long> params, boolean metaThreads) {
        super(context, MailMessage.class, params);
        this.metaThreads = metaThreads;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CommandResult.Result2<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) throws SQLException {
        LoadMailsParams<Long> params = getParams();
        List<FolderEntity<?>> items = new ArrayList<>();
        // Both loads get the same offset and limit, each applied to its own table, so a limit of
        // 20 can return up to 40 items plus meta threads.
        items.addAll(new LoadMails(getContext(), params).request(dao).getList());
        items.addAll(new LoadThreadRepresentations(getContext(), params)
                .request((Dao<MailThreadRepresentation, Integer>) getDao(MailThreadRepresentation.class)).getList());
        if (metaThreads) {
            // Meta threads are not paged and match folder_id directly, without the virtual-folder
            // cases that LoadMails applies.
            Dao<MetaThread, Long> metas = getDao(MetaThread.class);
            items.addAll(metas.queryBuilder().where().eq("account", params.getAccount()).and()
                    .eq("folder_id", params.getContainerId()).query());
        }
        // Raw Result2 because the list mixes mails, thread rows and meta threads.
        return new CommandResult.Result2(items);
    }
}
