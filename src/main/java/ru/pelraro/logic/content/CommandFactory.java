/*
 * Wraps a mail command into an undoable action for a given callback class.
 */
package ru.pelraro.logic.content;

import ru.pelraro.logic.cmd.UndoableAction;
import ru.pelraro.mailbox.cmd.MailCommand;

public interface CommandFactory {

    <T> UndoableAction createCommand(MailCommand<?, ?> command, Class<T> callBackClass);

}
