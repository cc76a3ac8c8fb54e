/*
 * Formats each log call into one line, appends it, and trims from the front until the running
 * character total fits maxChars. getLines returns a copy in oldest-first order. Both methods are
 * synchronized, so the deque and the total always change together.
 */
package ru.pelraro.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogHandler;
import ru.pelraro.util.log.LogHandlers;

/**
 * Keeps the latest log lines in memory, at most {@code maxChars} characters in all; the oldest
 * lines are dropped first.
 */
public class MemoryLogHandler implements LogHandler, LogSnapshotProvider {

    private final int maxChars;
    private final ArrayDeque<String> lines = new ArrayDeque<>();
    private int chars;

    public MemoryLogHandler(int maxChars) {
        this.maxChars = maxChars;
    }

    @Override
    public synchronized void log(Level level, String tag, String message, Throwable throwable) {
        String line = LogHandlers.format(level, tag, message, throwable);
        lines.addLast(line);
        chars += line.length();
        // With maxChars 100 and lines of 60 then 50 characters, the total of 110 drops the
        // 60-character line. A single line longer than maxChars is dropped too, which leaves the
        // buffer empty.
        while (chars > maxChars && !lines.isEmpty()) {
            chars -= lines.removeFirst().length();
        }
    }

    @Override
    public synchronized List<String> getLines() {
        return new ArrayList<>(lines);
    }
}
