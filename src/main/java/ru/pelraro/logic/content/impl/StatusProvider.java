/*
 * Single-method interface for anything that can report a command status.
 */
package ru.pelraro.logic.content.impl;

import ru.pelraro.mailbox.cmd.CommandStatus;

public interface StatusProvider {

    CommandStatus<?> getStatus();
}
