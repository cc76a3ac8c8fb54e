/*
 * Marker type for a folder entity that carries message content; it adds no members.
 */
package ru.pelraro.logic.content;

public interface MessageContent extends FolderEntity {
}
