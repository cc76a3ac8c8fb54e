package ru.pelraro.logic.cmd;

/**
 * The local store of a mailbox's data, as the data manager hands it out. No present code calls a
 * member of it yet.
 */
public interface MailboxStorage {
}
