package ru.pelraro.data.cmd.disk;

import android.support.annotation.Nullable;

import ru.pelraro.data.cmd.files.WriteFileCommand;

/**
 * Writes a value to a file, as {@link #serialize} renders it. The result is true when written.
 */
public abstract class SaveToFileCommand<T> extends WriteFileCommand<T> {

    public SaveToFileCommand(T value, String destination) {
        super(destination, value);
    }

    @Nullable
    @Override
    protected String toFileContent(T object) {
        return serialize(object);
    }

    @Nullable
    protected abstract String serialize(T param);
}
