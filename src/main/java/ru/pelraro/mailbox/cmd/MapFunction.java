package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;

/**
 * Turns the result of a command into another value, see {@link CommandObservable#map}.
 */
public interface MapFunction<F, T> {
    T apply(@NonNull F value);
}
