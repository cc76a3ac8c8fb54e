package ru.pelraro.data.cmd.fs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Writes a dump of database tables to a file, as UTF-8 text; what goes in is up to its
 * {@link DumpWriter}.
 */
@LogConfig(logLevel = Level.D, logTag = "DatabaseDumper")
public class DatabaseDumper {

    private static final Log log = Log.getLog(DatabaseDumper.class);

    public interface DumpWriter {
        void dumpTo(PrintWriter writer);
    }

    /**
     * Replaces the file with the dump and gives the file back. A file that cannot be opened or
     * written throws IOException.
     */
    public File dump(File file, DumpWriter dumpWriter) throws IOException {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create directory " + dir);
        }
        try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
            dumpWriter.dumpTo(writer);
            if (writer.checkError()) {
                throw new IOException("Cannot write " + file);
            }
        }
        log.d("Database dumped to " + file);
        return file;
    }
}
