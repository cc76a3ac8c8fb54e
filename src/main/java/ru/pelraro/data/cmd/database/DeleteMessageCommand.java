/*
 * Deletes one message of one account, found by _id and account, together with its stored content
 * and the attachments, attach links and cloud attachments tied to that content. The content row is
 * read first because its row id is the key that the three attachment tables are filtered by. Those
 * deletes run only when content exists. The message row goes last, and any SQLException is printed
 * and returned inside the result instead of being thrown.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.network.AccountItemParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "DeleteMessageCommand")
public class DeleteMessageCommand extends DatabaseCommand<AccountItemParams<String>, MailMessage, Integer> {

	private static final Log log = Log.getLog(DeleteMessageCommand.class);

	/**
	 * DAOs for the related tables come from MailContentProvider in the constructor, because the
	 * dao passed to onExecute covers only messages.
	 */
	private final Dao<MailMessageContent, Integer> mailsContentDao;
	private final Dao<Attach, String> attachDao;
	private final Dao<AttachLink, Integer> attachLinkDao;
	private final Dao<AttachCloud, Integer> cloudAttachDao;

	public DeleteMessageCommand(Context context, AccountItemParams<String> accountParams) {
		super(context, MailMessage.class, accountParams);
		mailsContentDao = MailContentProvider.getMailsContentDao(context);
		attachDao = MailContentProvider.getAttachDao(context);
		attachLinkDao = MailContentProvider.getAttachLinkDao(context);
		cloudAttachDao = MailContentProvider.getCloudAttachmentsDao(context);
	}


	@Override
	public DatabaseCommandBase.Result2<MailMessage, Integer> onExecute(Dao<MailMessage, Integer> dao) throws SQLException {
		try {
			MailMessageContent messageContent = getMessageContent();
			if (messageContent != null) {
				// The content row is deleted before its attachments, but the in-memory
				// messageContent still holds its row id, so the following deletes still find their
				// rows.
				deleteMailMessageContent();
				deleteAttachments(messageContent);
				deleteAttachLinks(messageContent);
				deleteCloudAttachments(messageContent);
			}
			// The count comes from deleting the first matching message, or 0 when none exists.
			int count = deleteMessage(dao);
			return new DatabaseCommandBase.Result2<MailMessage, Integer>(count);

		} catch (SQLException e) {
			e.printStackTrace();
			return new DatabaseCommandBase.Result2<MailMessage, Integer>(e);
		}
	}

	/**
	 * Both _id and account must match, so an id that belongs to another account deletes nothing
	 * and yields 0.
	 */
	private int deleteMessage(Dao<MailMessage, Integer> dao) throws SQLException {
		MailMessage message = dao.queryBuilder().where()
				.eq("_id", getParams().getId()).and()
				.eq("account", getParams().getAccount())
				.queryForFirst();
		if (message != null) {
			return dao.delete(message);
		}
		return 0;
	}

	private MailMessageContent getMessageContent() throws SQLException {
		return mailsContentDao.queryBuilder().where()
				.eq("_id", getParams().getId()).and()
				.eq("account", getParams().getAccount())
				.queryForFirst();
	}

	private void deleteMailMessageContent() throws SQLException {
		DeleteBuilder<MailMessageContent, Integer> builder = mailsContentDao.deleteBuilder();
		builder.where()
				.eq("_id", getParams().getId()).and()
				.eq("account", getParams().getAccount()).prepare();
		int count = mailsContentDao.delete(builder.prepare());
		log.d("deleteMailMessageContent, delete count = " + count);

	}

	private void deleteAttachments(MailMessageContent content) throws SQLException {
		DeleteBuilder<Attach, String> builder = attachDao.deleteBuilder();
		// Attachments point at content through mMessageContent_id, which holds the content's row
		// id rather than the message _id.
		builder.where().eq("mMessageContent_id", content.getRowId()).prepare();
		int count = attachDao.delete(builder.prepare());
		log.d("deleteMailAttachments, delete count = " + count);
	}

	private void deleteAttachLinks(MailMessageContent content) throws SQLException {
		DeleteBuilder<AttachLink, Integer> builder = attachLinkDao.deleteBuilder();
		// Attach links use messageContent_id for the same content row id.
		builder.where().eq("messageContent_id", content.getRowId()).prepare();
		int count = attachLinkDao.delete(builder.prepare());
		log.d("deleteMailAttachLinks, delete count = " + count);
	}

	private void deleteCloudAttachments(MailMessageContent content) throws SQLException {
		DeleteBuilder<AttachCloud, Integer> cloudAttachmentDeleteBuilder = cloudAttachDao.deleteBuilder();
		// Cloud attachments store the content row id in a column named messageContent.
		cloudAttachmentDeleteBuilder.where().eq("messageContent", content.getRowId()).prepare();
		int count = cloudAttachDao.delete(cloudAttachmentDeleteBuilder.prepare());
		log.d("deleteMailCloudAttachments, delete count = " + count);
	}
}
