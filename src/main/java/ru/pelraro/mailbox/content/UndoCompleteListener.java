/*
 * Finishes an undoable request. When the undo command succeeds, it applies the returned database
 * result to the request; otherwise it cancels the paired request. In both cases it then goes on to
 * the base listener's completion handling.
 */
package ru.pelraro.mailbox.content;

import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.CmdCompleteListener;
import ru.pelraro.mailbox.cmd.database.DatabaseResult;
import ru.pelraro.mailbox.cmd.MailRequest;
import ru.pelraro.mailbox.cmd.UndoableRequest;
import ru.pelraro.mailbox.cmd.RequestCompleteListener;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.DefaultDataManagerImpl;

public class UndoCompleteListener extends DefaultDataManagerImpl.OnAuthCommandCompletedWithListener {

    private final MailRequest mUndoable;
    private final RequestCompleteListener mCancelable;

    public UndoCompleteListener(AccessCallBackHolder accessCallBackHolder, MailboxProfile profile, CommonDataManager manager, CmdCompleteListener cmdCompleteListener, MailRequest undoable, RequestCompleteListener cancelable) {
        super(accessCallBackHolder, profile, manager, cmdCompleteListener);
        mUndoable = undoable;
        mCancelable = cancelable;
    }

    @Override
    public void onCommandComplete(MailCommand result) {
        // The result must be a CommandStatus. On OK, mUndoable must be an UndoableRequest and the
        // data a DatabaseResult, or the casts throw ClassCastException.
        final CommandStatus res = (CommandStatus) result.getResult();
        if (res instanceof CommandStatus.OK) {
            ((UndoableRequest) mUndoable).applyUndo((DatabaseResult) res.getData());
        } else {
            mCancelable.cancel();
        }
        // Runs after the undo or the cancel, so the base listener sees the outcome already
        // applied.
        super.onCommandComplete(result);
    }
}
