package ru.pelraro.data.cache;

import ru.pelraro.data.entities.MailMessage;

/**
 * The fields of a stored mail a selection can test, with their columns.
 */
public enum MailFields {
    ACCOUNT(MailMessage.COL_NAME_ACCOUNT),
    FOLDER_ID("folder_id"),
    SUBJECT("subject"),
    FROM("sender"),
    TO("recipients"),
    UNREAD(MailMessage.COL_NAME_UNREAD),
    FLAGGED(MailMessage.COL_NAME_FLAGGED),
    TRANSACTION_CATEGORY("transaction_category");

    private final String column;

    MailFields(String column) {
        this.column = column;
    }

    public String getColumn() {
        return column;
    }
}
