/*
 * Accepts configuration parsing error reports and discards them without any action.
 */
package ru.pelraro.config;

import ru.pelraro.mailapp.ConfigErrorListener;

public class NoOpConfigErrorReporter implements ConfigErrorListener {

    @Override
    public void reportParsingError(String fullFieldName, String reason, String action) {

    }
}
