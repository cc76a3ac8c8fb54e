package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.MailMessageContent;

/**
 * Makes the given links the stored attach links of a message's content: the old ones go, the new
 * ones are stored tied to the content. The result is the list of the stored links.
 */
public class UpdateAttachLinksCommand extends DatabaseCommand<UpdateAttachLinksCommand.Params, AttachLink, Integer> {

    public UpdateAttachLinksCommand(Context context, Params params) {
        super(context, AttachLink.class, params);
    }

    @Override
    public CommandResult.Result2<AttachLink, Integer> onExecute(Dao<AttachLink, Integer> dao) throws SQLException {
        MailMessageContent content = getParams().content;
        DeleteBuilder<AttachLink, Integer> delete = dao.deleteBuilder();
        delete.where().eq("messageContent_id", content.getRowId());
        delete.delete();
        List<AttachLink> stored = new ArrayList<>(getParams().links.size());
        for (AttachLink link : getParams().links) {
            AttachLink storedLink = new AttachLink(link.getFileId(), content);
            dao.create(storedLink);
            stored.add(storedLink);
        }
        return new CommandResult.Result2<>(stored);
    }

    public static class Params {

        private final MailMessageContent content;
        private final List<AttachLink> links;

        public Params(MailMessageContent content, List<AttachLink> links) {
            this.content = content;
            this.links = links;
        }
    }
}
