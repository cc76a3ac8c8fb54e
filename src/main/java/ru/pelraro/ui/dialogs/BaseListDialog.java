package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.Folder;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.adapter.FolderListAdapter;

/**
 * A dialog that lists folders to choose one; the list is loaded again each time the dialog
 * resumes.
 */
public abstract class BaseListDialog extends CompleteDialog {

    private FolderListAdapter adapter;

    protected static Bundle createArguments(int titleId, String message, long... excludeIds) {
        Bundle args = new Bundle();
        args.putInt("title", titleId);
        args.putString("message", message);
        args.putLongArray("exclude_ids", excludeIds);
        return args;
    }

    public void setTarget(Fragment target, RequestCode requestCode) {
        setTargetFragment(target, requestCode.id());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        adapter = createAdapter(getActivity());
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt("title"))
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onFolderSelected(adapter.getItem(which));
                        dismissAllowingStateLoss();
                    }
                })
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFolders();
    }

    public FolderListAdapter getAdapter() {
        return adapter;
    }

    protected long[] getExcludedFolderIds() {
        return getArguments().getLongArray("exclude_ids");
    }

    protected void runEvent(BaseAccessEvent event) {
        executeEvent(event);
    }

    protected abstract FolderListAdapter createAdapter(Context context);

    protected abstract void loadFolders();

    protected abstract void onFolderSelected(Folder folder);
}
