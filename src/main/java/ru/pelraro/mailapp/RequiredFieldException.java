package ru.pelraro.mailapp;

/**
 * A configuration lacks a field it cannot do without; the whole configuration is refused.
 */
public class RequiredFieldException extends Exception {

    public RequiredFieldException(String fullFieldName) {
        super("Required field is missing: " + fullFieldName);
    }
}
