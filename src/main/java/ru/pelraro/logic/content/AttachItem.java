package ru.pelraro.logic.content;

/**
 * An item of a mail's attachment list that opens on a tap: an attachment ({@link AttachInformation})
 * or a money transfer.
 */
public interface AttachItem {
}
