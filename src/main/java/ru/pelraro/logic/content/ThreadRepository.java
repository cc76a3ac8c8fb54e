/*
 * Declares thread storage operations. Loading and removing items return observable commands, and
 * updating returns a command builder. A thread can be looked up by login and id, which gives null
 * when it is absent.
 */
package ru.pelraro.logic.content;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.mailbox.cmd.CommandObservable;

public interface ThreadRepository {

    @NonNull
    CommandObservable<List<MetaThread>> loadThreads();

    @NonNull
    CommandBuilder<? extends CommandBuilder<?>> updateThreads(@NonNull List<MetaThread> items);

    @NonNull
    <T extends MailItem<?>> CommandObservable<Object> removeItems(@NonNull List<T> items);

    String[] getSearchKeys();

    @Nullable
    MetaThread findThread(@NonNull String login, long id);
}
