package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.MailMessageContent;

/**
 * Stores a mail content the server gave, with the attachments and money transfers it listed: it
 * takes the place of the stored content of the same mail and account, and of its attachments, if any. The result is the
 * number of content rows written.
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
        int written;
        if (stored != null) {
            content.setGeneratedId(stored.getGeneratedId());
            written = dao.update(content);
        } else {
            written = dao.create(content);
        }
        Dao<Attach, Integer> attaches = DaoManager.createDao(dao.getConnectionSource(), Attach.class);
        DeleteBuilder<Attach, Integer> delete = attaches.deleteBuilder();
        delete.where().eq("mMessageContent_id", content.getRowId());
        delete.delete();
        for (Attach attach : content.getLoadedAttaches()) {
            attach.setMessageContent(content);
            attaches.create(attach);
        }
        // A transfer already stored keeps its row, with the cancel the user may have asked for.
        Dao<AttachMoney, Long> money = DaoManager.createDao(dao.getConnectionSource(), AttachMoney.class);
        for (AttachMoney attachMoney : content.getLoadedAttachMoney()) {
            if (money.queryForEq("transaction_id", attachMoney.getTransactionId()).isEmpty()) {
                attachMoney.setMessageContent(content);
                money.create(attachMoney);
            }
        }
        return new CommandResult.Result2<>(written);
    }

    public static class Params {

        private final MailMessageContent content;

        public Params(MailMessageContent content) {
            this.content = content;
        }
    }
}
