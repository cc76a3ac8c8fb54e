package ru.pelraro.logic.cmd.sendmessage;

/**
 * Why a saved mail goes to the server: to be sent, or to be kept there as a draft.
 */
public enum SendMessageReason {
    NEW_MAIL,
    DRAFT
}
