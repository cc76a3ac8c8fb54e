package ru.pelraro.logic.cmd.sendmessage;

/**
 * Where a saved mail stands on its way out: QUEUED waits for the send service, EDIT is opened
 * again by the user and is not sent, ERROR was being sent when the sending broke off.
 */
public enum SendMessageState {
    QUEUED,
    EDIT,
    ERROR
}
