package ru.pelraro.logic.content;

/**
 * A command a dialog runs once its work is done.
 */
public interface AvatarUploadCommand {
    void execute();
}
