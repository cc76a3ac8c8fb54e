/*
 * Hands a result back to a target fragment or, failing that, to a result receiver. Its inputs
 * travel in a Bundle under fixed keys: folder id, editor factory, undo string provider,
 * move-dialog factory and undo listener. DialogCommandBuilder collects the values, checks that the
 * required ones are present, packs them with the chained buildArgs overloads and leaves
 * construction to the subclass's create. execute sends RESULT_OK with the editor factory and then
 * runs the onExecuted hook; showActionDialog adds a dialog through the fragment manager.
 */
package ru.pelraro.logic.content.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.io.Serializable;

import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AvatarUploadCommand;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.AbstractAccessDialogFragment;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.dialogs.MoveCompleteDialogAbstractFactory;
import ru.pelraro.ui.dialogs.ResultReceiverDialog;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;

public abstract class DialogResultCommand implements AvatarUploadCommand {
    private final Bundle args;
    private final RequestCode requestCode;
    @Nullable
    private final FragmentRequest target;
    @Nullable
    private final ResultReceiverDialog.ResultReceiver resultReceiver;
    @Nullable
    private final FragmentManager fragmentManager;

    protected DialogResultCommand(Bundle args, RequestCode requestCode,
                                  @Nullable FragmentRequest target,
                                  @Nullable ResultReceiverDialog.ResultReceiver resultReceiver,
                                  @Nullable FragmentManager manager) {
        this.args = args;
        this.requestCode = requestCode;
        this.target = target;
        this.resultReceiver = resultReceiver;
        fragmentManager = manager;
    }

    /**
     * Each larger overload calls the next smaller one and adds one key, so the five-argument form
     * fills all five keys.
     */
    protected static Bundle buildArgs(long folderId) {
        Bundle result = new Bundle();
        result.putLong("folder_id", folderId);
        return result;
    }

    protected static Bundle buildArgs(long folderId, EditorFactory editorFactory) {
        // The value is stored even when null, so a later getter returns null rather than failing.
        Bundle result = buildArgs(folderId);
        //noinspection ConstantConditions
        result.putSerializable("editor_factory", editorFactory);
        return result;
    }

    protected static Bundle buildArgs(long folderId, EditorFactory editorFactory, UndoStringProvider provider) {
        Bundle result = buildArgs(folderId, editorFactory);
        //noinspection ConstantConditions
        result.putSerializable("undo_messages_provider", provider);
        return result;
    }

    protected static Bundle buildArgs(long folderId, EditorFactory editorFactory, UndoStringProvider provider, MoveCompleteDialogAbstractFactory moveDialogFactory) {
        Bundle result = buildArgs(folderId, editorFactory, provider);
        //noinspection ConstantConditions
        result.putSerializable("move_dialog_factory", moveDialogFactory);
        return result;
    }

    protected static Bundle buildArgs(long folderId, EditorFactory editorFactory, UndoStringProvider provider,
                                      UndoPreparedListener listener, MoveCompleteDialogAbstractFactory moveDialogFactory) {
        Bundle result = buildArgs(folderId, editorFactory, provider, moveDialogFactory);
        //noinspection ConstantConditions
        result.putSerializable("extra_undo_prepared_listener", listener);
        return result;
    }


    protected EditorFactory getEditorFactory() {
        // Returns null when the key is absent or null was stored.
        return (EditorFactory) getArgs().getSerializable("editor_factory");
    }

    protected MoveCompleteDialogAbstractFactory getMoveDialogFactory() {
        return (MoveCompleteDialogAbstractFactory) getArgs().getSerializable("move_dialog_factory");
    }

    protected EntityAction.Entity getEntity() {
        // Throws NullPointerException if no editor factory is stored; commands made by the builder
        // always have one.
        return getEditorFactory().getEntity();
    }

    /**
     * Final so the order stays fixed: the result is delivered first, then onExecuted runs.
     */
    @Override
    public final void execute() {
        Serializable editorFactory = getArgs().getSerializable("editor_factory");
        // The editor factory is copied into the result Intent under the same key it has in the
        // Bundle.
        deliverResult(Activity.RESULT_OK, new Intent().putExtra("editor_factory", editorFactory), resultReceiver);
        onExecuted();
    }

    /**
     * Starts the request: the result goes out, then {@link #onExecuted} runs.
     */
    public void start() {
        execute();
    }

    protected UndoStringProvider getUndoStringProvider() {
        return (UndoStringProvider) getArgs().getSerializable("undo_messages_provider");
    }

    protected UndoPreparedListener getUndoListener() {
        return (UndoPreparedListener) getArgs().getSerializable("extra_undo_prepared_listener");
    }

    protected long getFolderId() {
        // Gives 0 when the key is absent.
        return getArgs().getLong("folder_id");
    }

    /**
     * Shows the dialog that does the action; it answers under the action's code for the entity,
     * to the target fragment if there is one. Without a fragment manager nothing is shown.
     */
    protected void showActionDialog(AbstractAccessDialogFragment dialog, EntityAction action, String tag) {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            // The request code comes from the action for this entity, not from the command's own
            // code; the target fragment may be null.
            dialog.setTargetFragment(getTargetFragment(), action.getCode(getEntity()).id());
            // commitAllowingStateLoss does not throw once the host's state is saved, but the added
            // dialog can then be lost if the activity is recreated.
            manager.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
        }
    }

    @NonNull
    public Bundle getArgs() {
        return args;
    }

    protected void deliverResult(int resultCode, Intent data, ResultReceiverDialog.ResultReceiver resultReceiver) {
        Fragment targetFragment = getTargetFragment();
        // With no target fragment, the receiver gets the command's own request code; if there is
        // no receiver either, nothing is delivered.
        if (targetFragment == null) {
            if (resultReceiver != null) {
                resultReceiver.onActivityResult(requestCode.id(), resultCode, data);
            }
            return;
        }
        // The target's own request code takes precedence over the command's.
        targetFragment.onActivityResult(getTargetRequestCode(), resultCode, data);
    }

    @Nullable
    public Fragment getTargetFragment() {
        return target == null ? null : target.fragment;
    }

    private int getTargetRequestCode() {
        //noinspection ConstantConditions
        return target.requestCode != null ? target.requestCode.id() : requestCode.id();
    }

    @Nullable
    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    protected void onExecuted() {
    }

    protected static class FragmentRequest {
        private final Fragment fragment;
        private final RequestCode requestCode;

        /**
         * Only the enclosing class can create one, through setTarget; the fragment and the code
         * may each be null.
         */
        private FragmentRequest(Fragment fragment, RequestCode requestCode) {
            this.fragment = fragment;
            this.requestCode = requestCode;
        }
    }

    public abstract static class DialogCommandBuilder<T extends DialogResultCommand> {
        private long folderId;
        private RequestCode requestCode;
        @Nullable
        private FragmentRequest target;
        @Nullable
        private ResultReceiverDialog.ResultReceiver resultReceiver;
        @Nullable
        private FragmentManager fragmentManager;

        private EditorFactory editorFactory;
        private UndoStringProvider provider;
        private MoveCompleteDialogAbstractFactory moveDialogFactory;
        private UndoPreparedListener listener;

        /**
         * Always stores a request object, even for a null fragment, so the target counts as set
         * afterwards.
         */
        public DialogCommandBuilder<T> setTarget(@Nullable Fragment targetFragment, @Nullable RequestCode targetRequestCode) {
            target = new FragmentRequest(targetFragment, targetRequestCode);
            return this;
        }

        public DialogCommandBuilder<T> setFolderId(long folderId) {
            this.folderId = folderId;
            return this;
        }

        public DialogCommandBuilder<T> editorFactory(EditorFactory editorFactory) {
            this.editorFactory = editorFactory;
            return this;
        }

        public DialogCommandBuilder<T> undoStringProvider(UndoStringProvider provider) {
            this.provider = provider;
            return this;
        }

        public DialogCommandBuilder<T> undoListener(UndoPreparedListener listener) {
            this.listener = listener;
            return this;
        }

        public DialogCommandBuilder<T> completeDialogFactory(MoveCompleteDialogAbstractFactory moveDialogFactory) {
            this.moveDialogFactory = moveDialogFactory;
            return this;
        }

        public DialogCommandBuilder<T> requestCode(RequestCode requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * The holder of the screen's access callbacks: its listener, the host activity, gets the
         * result where it is a result receiver.
         */
        public DialogCommandBuilder<T> accessHolder(AccessCallBackHolder accessHolder) {
            // The receiver is stored only when the error listener implements ResultReceiver;
            // otherwise any earlier receiver stays. Whichever of this and setResultReceiver runs
            // last wins.
            if (accessHolder.getErrorListener() instanceof ResultReceiverDialog.ResultReceiver) {
                resultReceiver = (ResultReceiverDialog.ResultReceiver) accessHolder.getErrorListener();
            }
            return this;
        }

        public DialogCommandBuilder<T> setResultReceiver(@Nullable ResultReceiverDialog.ResultReceiver resultReceiver) {
            this.resultReceiver = resultReceiver;
            return this;
        }

        public DialogCommandBuilder<T> fragmentManager(@Nullable FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            return this;
        }

        /**
         * Needs a receiver or a target with a request code, plus a fragment manager, an editor
         * factory and an undo string provider. It also needs a request code, either on the builder
         * or on the target. The undo listener and move-dialog factory may be null. For example,
         * setTarget(fragment, null) with no receiver fails in checkReceiver.
         */
        public final T build() {
            checkReceiver(resultReceiver, target);
            checkNotNull(fragmentManager);
            checkNotNull(editorFactory);
            checkNotNull(provider);
            checkRequestCode(requestCode, target);
            return create(buildArgs(folderId, editorFactory, provider, listener, moveDialogFactory), requestCode, target, resultReceiver, fragmentManager);
        }

        /**
         * Passes when the builder has no code but the target has one; deliverResult then uses the
         * target's code.
         */
        private static void checkRequestCode(RequestCode requestCode, FragmentRequest target) {
            if (requestCode == null && (target == null || target.requestCode == null)) {
                throw new NullPointerException("");
            }
        }

        /**
         * The return value is unused; failing input throws NullPointerException with an empty
         * message.
         */
        private static boolean checkReceiver(ResultReceiverDialog.ResultReceiver receiver, FragmentRequest target) {
            if (receiver == null && (target == null || target.requestCode == null)) {
                throw new NullPointerException("");
            }
            return true;
        }

        private static <T> boolean checkNotNull(T t) {
            if (t == null) {
                throw new NullPointerException("variable must be not null");
            }
            return true;
        }

        /**
         * Receives the packed Bundle and the validated values.
         */
        protected abstract T create(Bundle args, RequestCode requestCode,
                                    @Nullable FragmentRequest target,
                                    @Nullable ResultReceiverDialog.ResultReceiver resultReceiver,
                                    @Nullable FragmentManager manager);
    }
}
