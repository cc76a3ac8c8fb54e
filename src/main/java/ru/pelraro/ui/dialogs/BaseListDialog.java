/*
 * Subclasses supply the adapter, the loading of folders and what a pick does. The adapter is built
 * in onCreateDialog, filled by loadFolders on each resume and read by index on a click.
 * newInstance builds the move variant, whose pick opens a separate completion dialog that does the
 * move and answers the same target.
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.Folder;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.adapter.FolderListAdapter;
import ru.pelraro.ui.fragments.adapter.FoldersAdapter;
import ru.pelraro.ui.fragments.mailbox.FoldersDialog;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;

/**
 * A dialog that lists folders to choose one; the list is loaded again each time the dialog
 * resumes.
 */
public abstract class BaseListDialog extends CompleteDialog {

    private FolderListAdapter adapter;

    /**
     * With no ids given, the varargs make an empty array, so nothing is excluded.
     */
    protected static Bundle createArguments(int titleId, String message, long... excludeIds) {
        Bundle args = new Bundle();
        args.putInt("title", titleId);
        args.putString("message", message);
        args.putLongArray("exclude_ids", excludeIds);
        return args;
    }

    /**
     * The dialog that moves the factory's mails to the folder picked from the current account's
     * folders (but the excluded ones): the move goes on in the dialog the complete factory makes,
     * with the fabric's undo listener of that folder.
     */
    public static BaseListDialog newInstance(int titleId, EditorFactory editorFactory, UndoListenerFabric undoListenerFabric,
                                             UndoStringProvider undoStringProvider,
                                             MoveCompleteDialogAbstractFactory completeDialogFactory, long... excludeIds) {
        // A move dialog has no message text.
        Bundle args = createArguments(titleId, null, excludeIds);
        args.putSerializable("editor_factory", editorFactory);
        args.putSerializable("undo_listener_fabric", undoListenerFabric);
        args.putSerializable("undo_messages_provider", undoStringProvider);
        args.putSerializable("move_dialog_factory", completeDialogFactory);
        // The returned dialog is the move variant, so FoldersDialog must sit between it and this
        // class.
        BaseListDialog dialog = new MoveToFolderDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setTarget(Fragment target, RequestCode requestCode) {
        setTargetFragment(target, requestCode.id());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The adapter is kept so that the click handler and loadFolders work on the same list.
        adapter = createAdapter(getActivity());
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt("title"))
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The pick is handled before the dismiss, while the dialog still has its
                        // fragment manager. Dismissing allows state loss, so a click after the
                        // state is saved still closes the dialog.
                        onFolderSelected(adapter.getItem(which));
                        dismissAllowingStateLoss();
                    }
                })
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateDialog has already run by onResume, so the adapter exists to be filled.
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

    /**
     * Moves the mails to the folder picked.
     */
    public static class MoveToFolderDialog extends FoldersDialog {

        @Override
        protected FolderListAdapter createAdapter(Context context) {
            // The adapter gets the ids excluded at creation.
            return new FoldersAdapter(context, getExcludedFolderIds());
        }

        @Override
        protected void onFolderSelected(Folder folder) {
            Bundle args = getArguments();
            // For example, picking folder 5 asks the fabric for folder 5's undo listener and
            // builds the move dialog for folder 5.
            long folderId = folder.getId();
            UndoListenerFabric fabric = (UndoListenerFabric) args.getSerializable("undo_listener_fabric");
            MoveCompleteDialogBase dialog = ((MoveCompleteDialogAbstractFactory) args.getSerializable("move_dialog_factory"))
                    .create(folderId, (EditorFactory) args.getSerializable("editor_factory"),
                            (UndoStringProvider) args.getSerializable("undo_messages_provider"), fabric.getForFolder(folderId));
            // The move answers as this dialog would: to its target, under its code.
            dialog.setTargetFragment(getTargetFragment(), getTargetRequestCode());
            // The completion dialog is added without a container, as a dialog. Allowing state loss
            // lets the commit go through even after the state has been saved.
            getFragmentManager().beginTransaction().add(dialog, "MoveCompleteDialog").commitAllowingStateLoss();
        }
    }
}
