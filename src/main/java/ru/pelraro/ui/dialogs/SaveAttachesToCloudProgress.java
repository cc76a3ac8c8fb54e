/*
 * Progress for saving a message's attachments, or a single attach, to the cloud. The list stored
 * under "ext_attaches" drives both the completion text and its duration, by comparing the saved
 * count with the total.
 */
package ru.pelraro.ui.dialogs;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.IdRes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import aol.mail.login.app.R;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessageContent;

public class SaveAttachesToCloudProgress extends SaveToCloudBaseProgress {

	@Override
	protected Collection<Attach> getAttachesToSave() {
		return getAttaches();
	}

	@Override
	protected int getDuration(List<String> savedItems) {
		// A full save gives 1500 and a partial one 2750; for example, 2 of 3 attaches saved gives
		// 2750.
		return savedItems.size() == getAttaches().size() ? 1500 : 2750;
	}

	public static SaveToCloudBaseProgress newInstance(Resources resources, MailMessageContent message) {
		SaveToCloudBaseProgress progress = new SaveAttachesToCloudProgress();
		// Only attaches with the ATTACHMENT disposition are counted, and their count picks the
		// plural form of the progress text.
		Collection<Attach> savedAttaches = message.getAttachList(Attach.Disposition.ATTACHMENT);
		Bundle args = createArgumentsWithText(0, resources.getQuantityString(R.plurals.saving_to_cloud, savedAttaches.size()));
		// Copied into an ArrayList, so the bundle holds a serializable list that getAttaches can
		// cast back to List.
		args.putSerializable("ext_attaches", new ArrayList<>(savedAttaches));
		progress.setArguments(args);
		return progress;
	}

	public static SaveToCloudBaseProgress newInstance(Resources resources, Attach savedAttach) {
		SaveToCloudBaseProgress progress = new SaveAttachesToCloudProgress();
		// The quantity is fixed at 1, and the attach is wrapped in a one-item list so both
		// factories are read back the same way.
		Bundle args = createArgumentsWithText(0, resources.getQuantityString(R.plurals.saving_to_cloud, 1));
		List<Attach> savedAttaches = new ArrayList<>();
		savedAttaches.add(savedAttach);
		args.putSerializable("ext_attaches", new ArrayList<>(savedAttaches));
		progress.setArguments(args);
		return progress;
	}

	private List<Attach> getAttaches() {
		return (List<Attach>) getArguments().getSerializable("ext_attaches");
	}

	@Override
	@IdRes
	protected int getAnchorViewId() {
		// Anchors to the activity's content root, unlike the single-attach variant.
		return android.R.id.content;
	}

	@Override
	protected String getCompletionMessage(List<String> savedItems, String providerName) {
		if (savedItems.size() == getAttaches().size()) {
			int quantity = getAttaches().size();
			// The plural form follows the total count, with the provider name inserted.
			return getResources().getQuantityString(R.plurals.save_to_cloud_completed_full, quantity, providerName);
		} else {
			// A partial save formats the saved count, the total and the provider name.
			return getString(R.string.save_to_cloud_completed_part, savedItems.size(), getAttaches().size(), providerName);
		}
	}
}
