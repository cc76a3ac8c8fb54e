package ru.pelraro.logic.content;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;

/**
 * Edits folders of the current account: each call gives a new editor over the given folders.
 */
public interface FolderManager {

    @NonNull
    CommandBuilder<? extends CommandBuilder<?>> forFolders(@NonNull List<MailBoxFolder> folders);
}
