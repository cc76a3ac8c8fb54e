/*
 * Paged mail search. The event holds a MailboxSearch as its container, builds a search use case
 * from it and the local-results flag, and tells the receiver when a search starts. SearchParams
 * extends the base params with that flag and includes it in equality and hashing.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;

import java.util.Objects;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.DataEvent;
import ru.pelraro.logic.mailitems.handlers.MailMessageItemsHandler;
import ru.pelraro.logic.cache.PagedContentLoader;
import ru.pelraro.ui.fragments.mailbox.MailItemsFragment;
import ru.pelraro.ui.fragments.mailbox.SearchReceiver;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SearchMessagesEvent", logLevel = Level.D)
public class SearchMessagesEvent extends ConcreteMailItemsEvent<MailMessage, MailboxSearch> {
	private static final long serialVersionUID = 9079883165758072512L;

	public SearchMessagesEvent(MailItemsFragment mailItemsFragment, SearchParams params) {
		super(mailItemsFragment, params, new MailMessageItemsHandler());
	}

	@Override
	protected PagedContentLoader<MailboxSearch, DataEvent<MailMessage>> createUseCase(AccessCallBackHolder accessCallBack, DataManager dataManager) {
		// The cast holds because the only constructor accepts SearchParams.
		return dataManager.createSearchMessagesUseCase(accessCallBack, getParams().getContainerId(), getParams().isMetaThreadAllowed(), ((SearchParams) getParams()).isWithLocalResult());
	}

	@Override
	protected void onAccess(@NonNull MailItemsFragment listener) {
		// Base access handling runs first; then the receiver, if present, is told the search
		// started. getReceiver must yield a SearchReceiver or the cast fails.
		super.onAccess(listener);
		SearchReceiver receiver = (SearchReceiver) getReceiver();
		if (receiver != null) {
			receiver.onSearchStarted();
		}
	}

	public static class SearchParams extends MailItemsEvent.Params<MailboxSearch> {
		private static final long serialVersionUID = -520245430133840381L;
		private final boolean mWithLocalResult;

		public SearchParams(MailboxSearch containerId, boolean isMetaThreadAllowed, boolean withLocalResult) {
			super(containerId, isMetaThreadAllowed);
			mWithLocalResult = withLocalResult;
		}

		public boolean isWithLocalResult() {
			return mWithLocalResult;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof SearchParams)) {
				return false;
			}
			// Base-class equality must hold before the local flag is compared, so two searches
			// that differ only in withLocalResult are unequal.
			if (!super.equals(o)) {
				return false;
			}
			SearchParams that = (SearchParams) o;
			return mWithLocalResult == that.mWithLocalResult;
		}

		@Override
		public int hashCode() {
			// The hash combines the base hash with the flag, which keeps it consistent with
			// equals.
			return Objects.hash(super.hashCode(), mWithLocalResult);
		}
	}
}
