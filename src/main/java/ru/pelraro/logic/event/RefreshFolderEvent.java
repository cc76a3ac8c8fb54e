/*
 * Background refresh of one folder's message count. access() asks the message id cache for the
 * folder's count and registers this event as the callback, and the handler from getCallHandler
 * tells the hosting AccessActivity that the folder was refreshed. Success and error both end in
 * that same notification, so the activity hears back either way.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.HeaderEventError;
import ru.pelraro.ui.AccessActivity;
import ru.pelraro.ui.ActivityProvider;

public class RefreshFolderEvent extends FragmentAccessEvent<ActivityProvider, DataManager.HeaderEventCallback> {

	private static final long serialVersionUID = 5620501164534738590L;

	private final MailBoxFolder mFolder;

	public RefreshFolderEvent(ActivityProvider participant, MailBoxFolder folder) {
		super(participant);
		mFolder = folder;
	}

	@Override
	public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
		// The count request is tagged BACKGROUND and skips the all-folders access check; its
		// outcome arrives through the handler built in getCallHandler.
		getDataManagerOrThrow().getMessageIdCache().countFor(mFolder.getId())
				.withAccessCallBack(accessCallBackHolder)
				.withCallback(this)
				.withoutAllFoldersAccessCheck()
				.withInitiator(RequestInitiator.BACKGROUND)
				.execute();
	}

	@NonNull
	@Override
	protected DataManager.HeaderEventCallback getCallHandler(@NonNull final ActivityProvider participant) {
		return new DataManager.HeaderEventCallback() {
			@Override
			public void onIdReceived(long newNewCount) {
				notifyFolderRefreshed();
			}

			@Override
			public void onError(HeaderEventError headerEventError, boolean isFolderExisted) {
				notifyFolderRefreshed();
			}

			private void notifyFolderRefreshed() {
				// getActivity can return null, and then the notification is dropped; an activity
				// that is not an AccessActivity would fail the cast.
				AccessActivity activity = (AccessActivity) participant.getActivity();
				if (activity != null) {
					activity.onFolderRefreshed(mFolder);
				}
			}
		};
	}
}
