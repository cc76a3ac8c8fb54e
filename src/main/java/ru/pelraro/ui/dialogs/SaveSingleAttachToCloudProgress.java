/*
 * Progress for saving one attach to the cloud. The attach is stored under "ext_attach" and handed
 * to the base class as a one-item list. The completion message and its duration are fixed and do
 * not depend on savedItems.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;
import android.support.annotation.IdRes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import aol.mail.login.app.R;

import ru.pelraro.data.entities.Attach;

public class SaveSingleAttachToCloudProgress extends SaveToCloudBaseProgress {

	@Override
	protected Collection<Attach> getAttachesToSave() {
		// Builds a new list on each call.
		List<Attach> attaches = new ArrayList<>();
		attaches.add(getAttach());
		return attaches;
	}

	public static SaveToCloudBaseProgress newInstance(Attach attach) {
		SaveToCloudBaseProgress progress = new SaveSingleAttachToCloudProgress();
		Bundle args = createArguments(0, R.string.saving_to_cloud_one);
		args.putSerializable("ext_attach", attach);
		progress.setArguments(args);
		return progress;
	}

	private Attach getAttach() {
		return (Attach) getArguments().getSerializable("ext_attach");
	}

	@Override
	@IdRes
	protected int getAnchorViewId() {
		// Requires a snackbar_anchor view in the host layout.
		return R.id.snackbar_anchor;
	}

	@Override
	protected String getCompletionMessage(List<String> savedItems, String providerName) {
		return getString(R.string.save_to_cloud_completed_full_one, providerName);
	}

	@Override
	protected int getDuration(List<String> savedItems) {
		// Always 1500, the same value the multi-attach variant uses for a full save.
		return 1500;
	}
}
