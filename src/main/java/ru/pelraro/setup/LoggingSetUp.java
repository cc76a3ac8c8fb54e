/*
 * Builds the application's log handler list from MailAppFactories flags and installs it with
 * Log.setHandlers. ADB and file handlers come first. If the file handler cannot be created, its
 * error is recorded in shared preferences instead of failing setup. A LogSnapshotProvider is
 * always registered: either the memory handler or one that returns no lines. The constraint mode
 * is chosen after the handlers are set, and the first log entry is written last.
 */
package ru.pelraro.setup;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.MailApplication;
import ru.pelraro.mailapp.MailAppFactories;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.LogSnapshotProvider;
import ru.pelraro.util.MemoryLogHandler;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.log.LogHandler;
import ru.pelraro.util.log.LogHandlers;
import ru.pelraro.utils.FileSizeFormatter;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "SetUpApplicationLogging", logCategory = "APP")
class LoggingSetUp implements SetUpStep {

    @Override
    public void setUp(MailApplication application) {
        // Initial capacity is 2; the list grows when all three handlers are added.
        List<LogHandler> handlers = new ArrayList<>(2);
        if (MailAppFactories.ADB_LOGGING) {
            handlers.add(createAdbHandler());
        }
        if (MailAppFactories.FILE_LOGGING) {
            addFileHandler(handlers, application);
        }
        // Checked before the memory handler is added, so the warning reflects only the ADB and
        // file handlers.
        warnIfNoHandlers(handlers);
        if (MailAppFactories.MEMORY_LOGGING) {
            handlers.add(createMemoryHandler(application));
        } else {
            // Without memory logging, a provider that returns an empty list is registered, so
            // LogSnapshotProvider can still be located.
            registerEmptyLogs(application);
        }

        Log.setHandlers(handlers);
        applyConstraintMode();

        // Written after setHandlers, so it reaches the handlers just installed.
        Log.getLog(LoggingSetUp.class).i("Logging initiated");
    }

    private void applyConstraintMode() {
        if (MailAppFactories.FATAL_CONSTRAINTS) {
            Log.setConstraintMode(Log.ConstraintsMode.FATAL);
        } else {
            Log.setConstraintMode(Log.ConstraintsMode.NON_MODIFY);
        }
    }

    private void addFileHandler(List<LogHandler> handlers, MailApplication application) {
        try {
            // Clears any stored error before trying, so the preference holds a message only from
            // the latest failed attempt.
            saveLoggerError(application.getApplicationContext(), null);
            handlers.add(createFileHandler(application));
        } catch (IOException e) {
            saveLoggerError(application.getApplicationContext(), e.getMessage());
            // Uses android.util.Log because the app's Log has no handlers yet at this point.
            android.util.Log.e("ApplicationLogging", "Cannot create file log handler", e);
        }
    }

    /**
     * apply() writes the preference asynchronously. Passing null is equivalent to removing the
     * key.
     */
    private void saveLoggerError(Context context, String message) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("exception_message_about_creating_logger", message)
                .apply();
    }

    private void warnIfNoHandlers(List<LogHandler> handlers) {
        if (handlers.isEmpty()) {
            android.util.Log.w("ApplicationLogging", "No log handlers are set. App will proceed in silent mode except crash reporting.");
        }
    }

    private LogHandler createMemoryHandler(MailApplication application) {
        // The capacity argument is 400 * 1024 = 409600.
        MemoryLogHandler memoryHandler = new MemoryLogHandler(400 * 1024);
        Locator.from(application).register(LogSnapshotProvider.class, memoryHandler);
        return memoryHandler;
    }

    private void registerEmptyLogs(MailApplication application) {
        LogSnapshotProvider emptyLogs = new LogSnapshotProvider() {
            @Override
            public List<String> getLines() {
                return Collections.emptyList();
            }
        };
        Locator.from(application).register(LogSnapshotProvider.class, emptyLogs);
    }

    private LogHandler createFileHandler(MailApplication application) throws IOException {
        String absolutePath = FileSizeFormatter.getLogFile(Locator.from(application).locate(DirectoryRepository.class).getDirectory()).getAbsolutePath();
        // Logs all levels to a file under the DirectoryRepository directory. The size argument is
        // 1024 * 1024 = 1048576, followed by 4. Any IOException propagates to addFileHandler.
        return LogHandlers.newFileLogHandler(Level.ALL, absolutePath, 1024 * 1024, 4);
    }

    private LogHandler createAdbHandler() {
        return LogHandlers.newAdbLogHandler(Level.ALL);
    }
}
