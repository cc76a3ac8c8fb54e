package ru.pelraro.logic.cmd.sendmessage;

/**
 * What kind of mail is sent: a new one, an answer, a forward or redirect of another mail, a
 * saved draft, or a smart reply the user chose.
 */
public enum SendMessageType {
    NEW_MAIL,
    REPLY,
    FORWARD,
    REDIRECT,
    DRAFT,
    SMART_REPLY_CHOICE,
    STAGE_SMART_REPLY_CHOICE
}
