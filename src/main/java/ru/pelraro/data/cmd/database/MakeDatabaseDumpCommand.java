/*
 * Writes a tab-separated text dump of a fixed list of advertising-related tables into the file
 * given as the parameter. request hands that file and this command, acting as the DumpWriter, to a
 * DatabaseDumper. dumpTo runs select * on each table and writes the table name, the column header
 * and the rows, followed by a blank line. An IOException is logged and returned as an error result
 * instead of being thrown.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;

import ru.pelraro.data.cmd.fs.DatabaseDumper;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsCard;
import ru.pelraro.data.entities.AdsCardImage;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingSettingsImpl;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MakeDatabaseDumpCommand", logLevel = Level.D)
public class MakeDatabaseDumpCommand extends DatabaseCommand<File, BannersContent, Integer> implements DatabaseDumper.DumpWriter {
    private static final Log log = Log.getLog(MakeDatabaseDumpCommand.class);
    private static final Class<?>[] tables = new Class<?>[] {
            AdLocation.class,
            BannersContent.class,
            Interstitial.class,
            AdvertisingSettingsImpl.class,
            AdvertisingBanner.class,
            AdsProvider.class,
            AdsStatistic.class,
            AdsCard.class,
            AdsCardImage.class,
    };
    private final DatabaseDumper dumper;

    public MakeDatabaseDumpCommand(Context context, File params) {
        super(context, BannersContent.class, params);
        dumper = new DatabaseDumper();
    }

    @Override
    public CommandResult.Result2<BannersContent, Integer> request(Dao<BannersContent, Integer> d) throws SQLException {
        try {
            // Whatever the dumper returns becomes the result payload; a SQLException is not caught
            // here and propagates out of request.
            return new CommandResult.Result2<>(dumper.dump(getParams(), this));
        } catch (IOException e) {
            log.e("Cannot dumb database", e);
            return new CommandResult.Result2<>(e);
        }
    }

    @Override
    public void dumpTo(PrintWriter writer) {
        for (Class<?> table : tables) {
            Dao<?, ?> dao = getDao(table);
            // The SQL table name comes from the annotation, not the class name, so a renamed table
            // is still found.
            String tableName = table.getAnnotation(DatabaseTable.class).tableName();
            String query = "select * from " + tableName;
            GenericRawResults<String[]> results;
            try {
                results = dao.queryRaw(query);
            } catch (SQLException e) {
                // A failed query writes only "Query failed", without the table name, and the loop
                // moves on to the next table.
                writeRow(writer, "Query failed");
                continue;
            }
            writeRow(writer, tableName);
            writeRow(writer, results.getColumnNames());
            for (String[] row : results) {
                writeRow(writer, row);
            }
            // With no fields, writeRow emits just a newline, which leaves a blank line between
            // table sections.
            writeRow(writer);
        }
    }

    /**
     * Fields are joined with tabs. Tabs inside a value become spaces so the columns stay aligned,
     * and null is written as "null". For example, {"a\tb", null} becomes "a b", a tab, then "null"
     * and a newline.
     */
    private void writeRow(PrintWriter writer, String... fields) {
        for (int i = 0; i < fields.length; i++) {
            writer.append(fields[i] == null ? "null" : fields[i].replace('\t', ' '));
            if (i < fields.length - 1) {
                writer.append('\t');
            }
        }
        writer.append('\n');
    }
}
