package ru.pelraro.util;

import java.util.List;

/**
 * Gives the latest lines of the application's log (for reports and feedback).
 */
public interface LogSnapshotProvider {

    List<String> getLines();
}
