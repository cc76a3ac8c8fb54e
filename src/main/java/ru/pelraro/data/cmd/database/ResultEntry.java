package ru.pelraro.data.cmd.database;

/**
 * One entry of a {@link DatabaseResult}.
 */
public interface ResultEntry {
}
