/*
 * Wipes one account on the "DATABASE" executor with its own copy of each delete step.
 * clearProfileData removes attachments, contents, messages, folders, thread representations,
 * threads, the profile row, push filter actions and push filters. onExecute then deletes the
 * account's contacts through the content resolver, unregisters push settings, and pre-cleans and
 * cleans stored content. Some steps print their own SQL failures and carry on, and the result
 * carries 0 however many rows were removed.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.ContentCleaner;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.push.SettingsUtil;

public class ClearProfileDbCommand extends DatabaseCommand<MailboxProfile, MailboxProfile, String> {

	private static final Log log = Log.getLog(ClearProfileDbCommand.class);

	public ClearProfileDbCommand(Context context, MailboxProfile params) {
		super(context, MailboxProfile.class, params);
	}

	@NonNull
	@Override
	protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
		return commandContext.getExecutor("DATABASE");
	}

	@Override
	public DatabaseCommandBase.Result2<MailboxProfile, String> onExecute(Dao<MailboxProfile, String> dao) throws SQLException {
		// The true/false outcome of clearProfileData is not used, so contact, settings and content
		// cleanup run either way.
		clearProfileData();
		deleteLocalContacts();
		SettingsUtil.unregisterAccount(getContext(), getParams());
		ContentCleaner.preCleanAccount(getContext(), getParams().getLogin());
		ContentCleaner.cleanAccount(getContext(), getParams().getLogin());
		return new DatabaseCommandBase.Result2<>(0);
	}

	private boolean clearProfileData() {
		// Order matters here. Message ids are read before messages are deleted, and thread ids
		// before threads, because later deletes match on those lists. Filters are read by
		// deletePushFilterActions before deletePushFilters removes them. An SQLException that
		// escapes a step skips every later step and returns false.
		try {
			List<String> messageIdsToRemove = getMessageIds();
			deleteAttachments(messageIdsToRemove);
			deleteMessageContents(messageIdsToRemove);
			deleteMessages();
			deleteFolders();
			List<String> threadIds = getThreadIds();
			deleteThreadRepresentations(threadIds);
			deleteThreads();
			deleteProfile();
			deletePushFilterActions();
			deletePushFilters();
			return true;
		} catch (InterruptedException | SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Contacts are reached through the content resolver rather than a DAO, so they are removed by
	 * a selection on the account column with the login bound as its argument.
	 */
	private void deleteLocalContacts() {
		int count = getContext().getContentResolver().delete(Contact.CONTENT_URI,
				"account= ?", new String[]{getParams().getLogin()});
		log.v("deleteLocalContacs count=" + count);
	}

	/**
	 * Uses the same raw id-column query as the data-clearing command. An SQLException here is
	 * printed and the list built so far is returned, so later "in" deletes match only those ids.
	 */
	List<String> getMessageIds() throws SQLException, InterruptedException {
		Dao<MailMessage, String> mailsDao = getDao(MailMessage.class);
		List<String> ids = new ArrayList<String>();
		try {

			QueryBuilder<MailMessage, String> messageIdsQueryBuilder = mailsDao.queryBuilder();
			messageIdsQueryBuilder.selectColumns("id").where()
					.eq("account", getParams().getLogin());

			List<String[]> idsRawResults = mailsDao.queryRaw(messageIdsQueryBuilder.prepareStatementString()).getResults();
			for (String[] idArray : idsRawResults) {
				ids.add(idArray[0]);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ids;

	}

	private void deleteMessageContents(List<String> messageIds) throws SQLException, InterruptedException {
		Dao<MailMessageContent, String> messageContentDao = getDao(MailMessageContent.class);
		DeleteBuilder<MailMessageContent, String> messageContentDeleteBuilder = messageContentDao.deleteBuilder();
		messageContentDeleteBuilder.where()
				.in("id", messageIds).and()
				.eq("account", getParams().getLogin());
		messageContentDeleteBuilder.delete();
	}

	/**
	 * Attachments are found by mMessageContent_id.
	 */
	private void deleteAttachments(List<String> messageIds) throws SQLException, InterruptedException {
		Dao<Attach, String> attachDao = getDao(Attach.class);
		DeleteBuilder<Attach, String> attachDeleteBuilder = attachDao.deleteBuilder();
		attachDeleteBuilder
				.where()
				.in("mMessageContent_id", messageIds).and()
				.eq("account", getParams().getLogin());
		attachDeleteBuilder.delete();
	}

	/**
	 * Messages, folders and the profile row catch their own SQLException, so a failure there is
	 * printed and clearProfileData moves on to the next step.
	 */
	private void deleteMessages() throws InterruptedException {
		Dao<MailMessage, String> msgDao = getDao(MailMessage.class);
		try {
			DeleteBuilder<MailMessage, String> msgDeleteBuilder = msgDao.deleteBuilder();
			msgDeleteBuilder.where().eq("account", getParams().getLogin());
			msgDeleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void deleteFolders() throws SQLException, InterruptedException {
		Dao<MailBoxFolder, String> mailBoxFolderDao = getDao(MailBoxFolder.class);
		try {
			DeleteBuilder<MailBoxFolder, String> mailBoxFolderDeleteBuilder = mailBoxFolderDao.deleteBuilder();
			mailBoxFolderDeleteBuilder.where().eq("account", getParams().getLogin());
			mailBoxFolderDeleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void deleteProfile() throws SQLException, InterruptedException {
		Dao<MailboxProfile, String> profileDao = getDao(MailboxProfile.class);
		try {
			profileDao.delete(getParams());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects the account's thread ids the same way as message ids. The list must be taken before
	 * deleteThreads removes the rows it comes from.
	 */
	private List<String> getThreadIds() throws SQLException, InterruptedException {
		Dao<MailThread, String> mailsDao = getDao(MailThread.class);
		List<String> ids = new ArrayList<String>();
		try {
			QueryBuilder<MailThread, String> builder = mailsDao.queryBuilder();
			builder.selectColumns("id").where()
					.eq("account", getParams().getLogin());
			List<String[]> idsRawResults = mailsDao.queryRaw(builder.prepareStatementString()).getResults();
			for (String[] idArray : idsRawResults) {
				ids.add(idArray[0]);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ids;
	}

	private void deleteThreadRepresentations(List<String> threadIds) throws SQLException, InterruptedException {
		Dao<MailThreadRepresentation, String> threadRepresentationsDAO = getDao(MailThreadRepresentation.class);
		DeleteBuilder<MailThreadRepresentation, String> mailThreadRepresentationDeleteBuilder = threadRepresentationsDAO.deleteBuilder();
		// Representations are matched directly by their mail_thread value against the collected
		// ids, instead of through a correlated subquery.
		mailThreadRepresentationDeleteBuilder.where().in("mail_thread", threadIds);
		mailThreadRepresentationDeleteBuilder.delete();
	}

	private void deleteThreads() throws SQLException, InterruptedException {
		Dao<MailThread, String> mailsDao = getDao(MailThread.class);
		DeleteBuilder<MailThread, String> mailThreadDeleteBuilder = mailsDao.deleteBuilder();
		mailThreadDeleteBuilder.where().eq("account", getParams().getLogin());
		mailThreadDeleteBuilder.delete();
	}

	private int deletePushFilters() throws SQLException {
		Dao<PushFilterEntity, String> dao = getDao(PushFilterEntity.class);
		DeleteBuilder<PushFilterEntity, String> deleteBuilder = dao.deleteBuilder();
		deleteBuilder
				.where()
				.eq("account", getParams().getLogin());

		return deleteBuilder.delete();
	}

	private int deletePushFilterActions() throws SQLException {
		Dao<PushFilterEntity, String> dao = getDao(PushFilterEntity.class);
		// Each of the account's filters is mapped to its id through
		// FilterAccessor.CONVERTER_FILTERS_TO_ID, and actions whose item_id is in that collection
		// are deleted.
		Collection<Long> ids = CollectionUtils.collect(
				dao.queryBuilder()
						.where()
						.eq("account", getParams().getLogin())
						.query(),
				FilterAccessor.CONVERTER_FILTERS_TO_ID);

		Dao<PushFilterActionEntity, String> actionDao = getDao(PushFilterActionEntity.class);
		DeleteBuilder<PushFilterActionEntity, String> deleteBuilder = actionDao.deleteBuilder();
		deleteBuilder
				.where()
				.in("item_id", ids);
		return deleteBuilder.delete();

	}
}
