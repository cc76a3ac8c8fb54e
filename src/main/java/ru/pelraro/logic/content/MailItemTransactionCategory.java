package ru.pelraro.logic.content;

/**
 * The kind of transaction a mail is about, as the server classifies it.
 */
public enum MailItemTransactionCategory {
    NO_CATEGORIES,
    NEWS_LETTER
}
