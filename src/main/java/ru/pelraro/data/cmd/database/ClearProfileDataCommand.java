/*
 * Deletes every locally stored row that belongs to one account, matching the profile's login
 * against each table's "account" column. onExecute first reads the account's message ids and uses
 * them to remove attachments and message contents. It then deletes messages, folders, thread
 * representations, threads, push filter actions and push filters, and sums the deleted row counts
 * into the result. Rows that are found through another table go before that table's rows:
 * representations are matched via an existing thread, and filter actions via their filter's id.
 * Swapping either pair would leave those rows unmatched.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;
import ru.pelraro.logic.pushfilters.PushFilterEntity;

public class ClearProfileDataCommand extends DatabaseCommand<MailboxProfile, MailboxProfile, String> {

	public ClearProfileDataCommand(Context context, MailboxProfile params) {
		super(context, MailboxProfile.class, params);
	}

	/**
	 * Runs a raw select of only the id column for this account and takes the first cell of each
	 * row, so ids come back as strings. An account with no messages yields an empty list.
	 */
	List<String> getMessageIds() throws SQLException {
		Dao<MailMessage, String> mailsDao = getDao(MailMessage.class);
		List<String> ids = new ArrayList<String>();

		QueryBuilder<MailMessage, String> messageIdsQueryBuilder = mailsDao.queryBuilder();
		messageIdsQueryBuilder.selectColumns("id").where()
				.eq("account", getParams().getLogin());

		List<String[]> results = mailsDao.queryRaw(messageIdsQueryBuilder.prepareStatementString()).getResults();
		for (String[] idArray : results) {
			ids.add(idArray[0]);
		}

		return ids;
	}

	private int deleteMessageContents(List<String> messageIds) throws SQLException {
		Dao<MailMessageContent, String> messageContentDao = getDao(MailMessageContent.class);
		DeleteBuilder<MailMessageContent, String> messageContentDeleteBuilder = messageContentDao.deleteBuilder();
		// A content row is removed only when its id is one of the gathered message ids and it also
		// belongs to this account.
		messageContentDeleteBuilder.where().in("id", messageIds).and()
				.eq("account", getParams().getLogin());

		return messageContentDeleteBuilder.delete();
	}

	private int deleteAttachments(List<String> messageIds) throws SQLException {
		Dao<Attach, String> attachDao = getDao(Attach.class);
		DeleteBuilder<Attach, String> attachDeleteBuilder = attachDao.deleteBuilder();
		// Attachments are tied to messages through mMessageContent_id, which is checked against
		// the same id list and again limited to the account.
		attachDeleteBuilder
				.where()
				.in("mMessageContent_id", messageIds).and()
				.eq("account", getParams().getLogin());

		return attachDeleteBuilder.delete();
	}

	private int deleteMessages() throws SQLException {
		Dao<MailMessage, String> msgDao = getDao(MailMessage.class);
		DeleteBuilder<MailMessage, String> msgDeleteBuilder = msgDao.deleteBuilder();
		msgDeleteBuilder.where().eq("account", getParams().getLogin());

		return msgDeleteBuilder.delete();
	}

	private int deleteFolders() throws SQLException {
		Dao<MailBoxFolder, String> mailBoxDao = getDao(MailBoxFolder.class);
		DeleteBuilder<MailBoxFolder, String> mailBoxDeleteBuilder = mailBoxDao.deleteBuilder();
		mailBoxDeleteBuilder.where().eq("account", getParams().getLogin());

		return mailBoxDeleteBuilder.delete();
	}

	private int deleteThreads() throws SQLException {
		Dao<MailThread, String> threadDao = getDao(MailThread.class);
		DeleteBuilder<MailThread, String> threadDeleteBuilder = threadDao.deleteBuilder();
		threadDeleteBuilder.where().eq("account", getParams().getLogin());

		return threadDeleteBuilder.delete();
	}

	private int deleteThreadRepresentations() throws SQLException {
		Dao<MailThreadRepresentation, String> representationDao = getDao(MailThreadRepresentation.class);
		DeleteBuilder<MailThreadRepresentation, String> representationDeleteBuilder = representationDao.deleteBuilder();
		// The subquery correlates with the outer delete. The raw clause compares the thread's id
		// with mail_thread_representation.mail_thread and the thread must belong to the account,
		// so a representation is deleted only while such a thread still exists. That is why this
		// must run before deleteThreads.
		QueryBuilder<MailThread, String> internalBuilder = getDao(MailThread.class).queryBuilder();
		internalBuilder
				.where()
				.eq("account", getParams().getLogin())
				.and()
				.raw(String.format("%s = %s.%s", "id", "mail_thread_representation", "mail_thread"));
		representationDeleteBuilder.where().exists(internalBuilder);

		return representationDeleteBuilder.delete();
	}

	private int deletePushFilters() throws SQLException {
		Dao<PushFilterEntity, String> dao = getDao(PushFilterEntity.class);
		DeleteBuilder<PushFilterEntity, String> deleteBuilder = dao.deleteBuilder();
		deleteBuilder
				.where()
				.eq("account", getParams().getLogin());

		return deleteBuilder.delete();
	}

	/**
	 * Loads the account's filters, maps each to its id and deletes actions whose item_id is in
	 * that collection. It reads the filters, so it has to run before deletePushFilters.
	 */
	private int deletePushFilterActions() throws SQLException {
		Dao<PushFilterEntity, String> dao = getDao(PushFilterEntity.class);
		Collection<Long> ids = CollectionUtils.collect(
				dao.queryBuilder()
						.where()
						.eq("account", getParams().getLogin())
						.query(),
				new Transformer<PushFilterEntity, Long>() {
					@Override
					public Long transform(PushFilterEntity input) {
						return input.getId();
					}
				});

		Dao<PushFilterActionEntity, String> actionDao = getDao(PushFilterActionEntity.class);
		DeleteBuilder<PushFilterActionEntity, String> deleteBuilder = actionDao.deleteBuilder();
		deleteBuilder
				.where()
				.in("item_id", ids);
		return deleteBuilder.delete();

	}

	@Override
	public DatabaseCommandBase.Result2<MailboxProfile, String> onExecute(Dao<MailboxProfile, String> dao) throws SQLException {
		// The id list is read once and shared by the attachment and content deletes, before
		// deleteMessages removes the rows it came from.
		List<String> messageIdsToRemove = getMessageIds();
		int obtainedDeletedObjectCount = deleteAttachments(messageIdsToRemove);
		obtainedDeletedObjectCount += deleteMessageContents(messageIdsToRemove);
		obtainedDeletedObjectCount += deleteMessages();
		obtainedDeletedObjectCount += deleteFolders();
		obtainedDeletedObjectCount += deleteThreadRepresentations();
		obtainedDeletedObjectCount += deleteThreads();
		obtainedDeletedObjectCount += deletePushFilterActions();
		obtainedDeletedObjectCount += deletePushFilters();
		// The result carries the total across all eight deletes. For example, 3 attachments, 2
		// contents, 2 messages and 5 folders add up to 12 before the thread and filter terms are
		// added.
		return new DatabaseCommandBase.Result2<>(obtainedDeletedObjectCount);
	}

}
