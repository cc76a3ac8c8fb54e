package ru.pelraro.mailapp;

/**
 * Told of each configuration field the parser could not take, and what it did instead.
 */
public interface ConfigErrorListener {

    void reportParsingError(String fullFieldName, String reason, String actionTaken);
}
