package ru.pelraro.logic.content;

import ru.pelraro.data.entities.Identifier;

/**
 * An item shown in a folder's list: a message, a thread or a meta thread.
 */
public interface FolderEntity<ID> extends Identifier<ID> {

    long getFolderId();

    <R> R acceptVisitor(MailItemVisitor<R> visitor);
}
