package ru.pelraro.ui;

/**
 * The screen that hosts the mailbox's drawer.
 */
public interface MailHost {
}
