/*
 * Declares how screens obtain each data-loading event: message lists for a folder or a thread,
 * thread representations, search, and loaders for counters, real folders, header info,
 * representations, accounts and folders. Each method takes the owning fragment or info owner and
 * returns an event bound to it. Several generic methods require the owner to be both an access
 * fragment and the matching listener interface, so one object serves as host and receiver.
 */
package ru.pelraro.logic.event;

import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.dialogs.AbstractAccessDialogFragment;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.ui.fragments.mailbox.MailCloudInfoOwner;
import ru.pelraro.ui.fragments.mailbox.MailItemsFragment;

public interface EventFactory {
	/**
	 * containerId is the folder key, and metaThreadsAllowed is carried into the event's params.
	 */
	MessageListEvent createMessageListEvent(MailItemsFragment owner, Long containerId, boolean metaThreadsAllowed);

	/**
	 * A String thread id takes the place of the numeric container key when listing messages inside
	 * one thread.
	 */
	MessageListInThreadEvent createMessageListInThreadEvent(MailItemsFragment owner, String threadId);

	ThreadRepresentationListEvent createThreadRepresentationListEvent(MailItemsFragment owner, Long containerId);

	CommonMailListEvent createCommonMailListEvent(MailItemsFragment owner, Long containerId, boolean metaThreadsAllowed);

	/**
	 * withLocalResult is forwarded to the search use case together with the search itself.
	 */
	SearchMessagesEvent createSearchMessagesEvent(MailItemsFragment owner, MailboxSearch search, boolean withLocalResult);

	<T extends AbstractAccessFragment & CalculateCounterEvent.CounterListener> CalculateCounterEvent<T> createCalculateCounterEvent(T listener);

	<T extends AbstractAccessDialogFragment & LoadRealFoldersEvent.RealFoldersListener> LoadRealFoldersEvent<T> createLoadRealFoldersEvent(T listener);

	<T extends AbstractAccessFragment & LoadHeaderInfoEvent.HeaderInfoListener> LoadHeaderInfoEvent<T> createLoadHeaderInfoEvent(T listener, HeaderInfo headerInfo);

	<T extends AbstractAccessFragment & LoadRepresentationEvent.RepresentationListener> LoadRepresentationEvent<T> createLoadRepresentationEvent(T listener, long messageId, String headerPrototypeId);

	LoadAccountsEvent createLoadAccountsEvent(MailCloudInfoOwner listener);

	LoadFoldersEvent createLoadFoldersEvent(MailCloudInfoOwner owner);
}
