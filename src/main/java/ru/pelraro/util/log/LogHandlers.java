/*
 * Builds two kinds of log handler: one prints to logcat, the other appends formatted lines to a
 * file and rotates it by size. Each handler checks its own level before writing, on top of the
 * check in Log. format renders the line that the file handler writes.
 */
package ru.pelraro.util.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LogHandlers {

    private LogHandlers() {
    }

    public static LogHandler newAdbLogHandler(final Level level) {
        return new LogHandler() {
            @Override
            public void log(Level messageLevel, String tag, String message, Throwable throwable) {
                if (level.allows(messageLevel)) {
                    // Logcat gets the raw message, followed by the stack trace after a newline
                    // when there is one. ALL and V both print at VERBOSE priority.
                    String text = throwable == null ? message : message + '\n' + android.util.Log.getStackTraceString(throwable);
                    android.util.Log.println(messageLevel.getPriority(), tag, text);
                }
            }
        };
    }

    /**
     * Writes to {@code path}; when the file grows past {@code maxSize} it is renamed to path.1
     * (older ones shift up to path.{@code count - 1}) and a new one is started.
     */
    public static LogHandler newFileLogHandler(Level level, String path, long maxSize, int count) throws IOException {
        return new FileLogHandler(level, new File(path), maxSize, count);
    }

    public static String format(Level level, String tag, String message, Throwable throwable) {
        // A new SimpleDateFormat is made on each call because that class cannot be shared safely
        // across threads. The stamp has month and day but no year.
        StringBuilder line = new StringBuilder()
                .append(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()))
                .append(' ').append(level.name()).append('/').append(tag).append(": ").append(message);
        if (throwable != null) {
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            line.append('\n').append(trace);
        }
        return line.toString();
    }

    private static class FileLogHandler implements LogHandler {
        private final Level level;
        private final File file;
        private final long maxSize;
        private final int count;

        FileLogHandler(Level level, File file, long maxSize, int count) throws IOException {
            this.level = level;
            this.file = file;
            this.maxSize = maxSize;
            this.count = count;
            File parent = file.getParentFile();
            // If a parent directory cannot be made, or the next line cannot open the file for
            // append, construction throws instead of every later message failing. Opening and
            // closing the file also creates it when it is absent.
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            new FileWriter(file, true).close();
        }

        @Override
        public synchronized void log(Level messageLevel, String tag, String message, Throwable throwable) {
            if (!level.allows(messageLevel)) {
                return;
            }
            try {
                // Size is checked before writing, so a file can pass maxSize by one message. With
                // maxSize 1000 and 990 bytes already written, a 50-byte message still goes in, and
                // the next message triggers rotation.
                if (file.length() > maxSize) {
                    rotate();
                }
                try (FileWriter writer = new FileWriter(file, true)) {
                    writer.write(format(messageLevel, tag, message, throwable));
                    writer.write('\n');
                }
            } catch (IOException e) {
                android.util.Log.e("FileLogHandler", "Cannot write log", e);
            }
        }

        private void rotate() {
            // Works from the oldest slot down, so each file is moved before its slot is reused.
            // With count 3, path.2 is deleted and path.1 is renamed to it, then path becomes
            // path.1; the next append creates path anew.
            for (int i = count - 1; i > 0; i--) {
                File older = new File(file.getPath() + "." + i);
                File newer = i == 1 ? file : new File(file.getPath() + "." + (i - 1));
                older.delete();
                newer.renameTo(older);
            }
        }
    }
}
