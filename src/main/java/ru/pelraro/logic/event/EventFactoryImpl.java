/*
 * Builds every mail-loading event by delegating to the owner's startAccessEvent, or obtainEvent
 * for dialogs. The owner passes the event class, one Serializable params object (or null) and a
 * Converter that constructs the event from a participant and those params. Construction is left to
 * that access call rather than done here. Account and folder loading go through the owner's access
 * controller instead of the owner itself.
 */
package ru.pelraro.logic.event;

import java.io.Serializable;

import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.Converter;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.dialogs.AbstractAccessDialogFragment;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.ui.fragments.mailbox.MailCloudInfoOwner;
import ru.pelraro.ui.fragments.mailbox.MailItemsFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.NavDrawerDataSourceProvider;

public class EventFactoryImpl implements EventFactory {

	@Override
	public MessageListEvent createMessageListEvent(MailItemsFragment owner, Long containerId, boolean metaThreadsAllowed) {
		// containerId and metaThreadsAllowed are wrapped in one Params, because the access call
		// takes a single params argument.
		return owner.startAccessEvent(owner, MessageListEvent.class, new MailItemsEvent.Params<>(containerId, metaThreadsAllowed), new Converter<MailItemsFragment, MailItemsEvent.Params<Long>, MessageListEvent>() {
			@Override
			public MessageListEvent convert(MailItemsFragment participant, MailItemsEvent.Params<Long> params) {
				return new MessageListEvent(participant, params);
			}
		});
	}

	@Override
	public MessageListInThreadEvent createMessageListInThreadEvent(MailItemsFragment owner, String threadId) {
		// Thread listing keys Params by the String threadId and always passes false for meta
		// threads.
		return owner.startAccessEvent(owner, MessageListInThreadEvent.class, new MailItemsEvent.Params<>(threadId, false), new Converter<MailItemsFragment, MailItemsEvent.Params<String>, MessageListInThreadEvent>() {
			@Override
			public MessageListInThreadEvent convert(MailItemsFragment participant, MailItemsEvent.Params<String> params) {
				return new MessageListInThreadEvent(participant, params);
			}
		});
	}

	@Override
	public ThreadRepresentationListEvent createThreadRepresentationListEvent(MailItemsFragment owner, Long containerId) {
		// Thread representations always pass true for meta threads; the caller has no say here.
		return owner.startAccessEvent(owner, ThreadRepresentationListEvent.class, new MailItemsEvent.Params<>(containerId, true), new Converter<MailItemsFragment, MailItemsEvent.Params<Long>, ThreadRepresentationListEvent>() {
			@Override
			public ThreadRepresentationListEvent convert(MailItemsFragment participant, MailItemsEvent.Params<Long> params) {
				return new ThreadRepresentationListEvent(participant, params);
			}
		});
	}

	@Override
	public CommonMailListEvent createCommonMailListEvent(MailItemsFragment owner, Long containerId, boolean metaThreadsAllowed) {
		return owner.startAccessEvent(owner, CommonMailListEvent.class, new MailItemsEvent.Params<>(containerId, metaThreadsAllowed), new Converter<MailItemsFragment, MailItemsEvent.Params<Long>, CommonMailListEvent>() {
			@Override
			public CommonMailListEvent convert(MailItemsFragment participant, MailItemsEvent.Params<Long> params) {
				return new CommonMailListEvent(participant, params);
			}
		});
	}

	@Override
	public SearchMessagesEvent createSearchMessagesEvent(MailItemsFragment owner, MailboxSearch search, boolean withLocalResult) {
		// Search params fix the meta-thread flag to false and carry withLocalResult, which the
		// event later reads by casting its params to SearchParams.
		return owner.startAccessEvent(owner, SearchMessagesEvent.class, new SearchMessagesEvent.SearchParams(search, false, withLocalResult),
				new Converter<MailItemsFragment, SearchMessagesEvent.SearchParams, SearchMessagesEvent>() {
					@Override
					public SearchMessagesEvent convert(MailItemsFragment participant, SearchMessagesEvent.SearchParams arg) {
						return new SearchMessagesEvent(participant, arg);
					}
				}
		);
	}

	@Override
	public <T extends AbstractAccessFragment & CalculateCounterEvent.CounterListener> CalculateCounterEvent<T> createCalculateCounterEvent(T participant) {
		// The counter needs no params, so null is passed and the converter ignores its
		// Serializable argument.
		return participant.startAccessEvent(participant, CalculateCounterEvent.class, null, new Converter<T, Serializable, CalculateCounterEvent<T>>() {
			@Override
			public CalculateCounterEvent<T> convert(T participant, Serializable arg) {
				return new CalculateCounterEvent<>(participant);
			}
		});
	}

	@Override
	public <T extends AbstractAccessDialogFragment & LoadRealFoldersEvent.RealFoldersListener> LoadRealFoldersEvent<T> createLoadRealFoldersEvent(T participant) {
		// Dialog fragments go through obtainEvent instead of startAccessEvent, again with null
		// params.
		return participant.obtainEvent(participant, LoadRealFoldersEvent.class, null, new Converter<T, Serializable, LoadRealFoldersEvent<T>>() {
			@Override
			public LoadRealFoldersEvent<T> convert(T participant, Serializable arg) {
				return new LoadRealFoldersEvent<>(participant);
			}
		});
	}

	@Override
	public <T extends AbstractAccessFragment & LoadHeaderInfoEvent.HeaderInfoListener> LoadHeaderInfoEvent<T> createLoadHeaderInfoEvent(T participant, HeaderInfo headerInfo) {
		// The HeaderInfo itself serves as the params object and reaches the event's constructor
		// unchanged.
		return participant.startAccessEvent(participant, LoadHeaderInfoEvent.class, headerInfo, new Converter<T, HeaderInfo, LoadHeaderInfoEvent<T>>() {
			@Override
			public LoadHeaderInfoEvent<T> convert(T participant, HeaderInfo arg) {
				return new LoadHeaderInfoEvent<>(participant, arg);
			}
		});
	}

	@Override
	public <T extends AbstractAccessFragment & LoadRepresentationEvent.RepresentationListener> LoadRepresentationEvent<T> createLoadRepresentationEvent(T participant, long messageId, String headerPrototypeId) {
		// messageId and headerPrototypeId are bundled into one Params, since only one params
		// object can be passed.
		return participant.startAccessEvent(participant, LoadRepresentationEvent.class, new LoadRepresentationEvent.Params(messageId, headerPrototypeId), new Converter<T, LoadRepresentationEvent.Params, LoadRepresentationEvent<T>>() {
			@Override
			public LoadRepresentationEvent<T> convert(T participant, LoadRepresentationEvent.Params params) {
				return new LoadRepresentationEvent<>(participant, params);
			}
		});
	}

	@Override
	public LoadAccountsEvent createLoadAccountsEvent(MailCloudInfoOwner fragment) {
		// The owner's access controller must be a NavDrawerDataSourceProvider or the cast throws
		// ClassCastException; the fragment itself is still passed as the participant.
		return ((NavDrawerDataSourceProvider) fragment.getAccessController()).startAccessEvent(fragment, LoadAccountsEvent.class, null, new Converter<MailCloudInfoOwner, Serializable, LoadAccountsEvent>() {
			@Override
			public LoadAccountsEvent convert(MailCloudInfoOwner participant, Serializable arg) {
				return new LoadAccountsEvent(participant);
			}
		});
	}

	@Override
	public LoadFoldersEvent createLoadFoldersEvent(MailCloudInfoOwner owner) {
		// Uses the same controller cast as account loading, with null params.
		return ((NavDrawerDataSourceProvider) owner.getAccessController()).startAccessEvent(owner, LoadFoldersEvent.class, null, new Converter<MailCloudInfoOwner, Serializable, LoadFoldersEvent>() {
			@Override
			public LoadFoldersEvent convert(MailCloudInfoOwner participant, Serializable arg) {
				return new LoadFoldersEvent(participant);
			}
		});
	}
}
