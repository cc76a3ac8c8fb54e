package ru.pelraro.data.cmd.database;

/**
 * Checks on the results of database commands.
 */
public final class DatabaseResults {

    private DatabaseResults() {
    }

    /**
     * Whether a command's result is a database result that did not fail (it may hold no item).
     */
    public static boolean isSuccessful(Object result) {
        return result instanceof CommandResult.Result && !((CommandResult.Result<?, ?>) result).isFailed();
    }
}
