/*
 * Runs a CacheSelection as one mail query through the DAO that MailContentProvider supplies. Every
 * condition adds one clause, all clauses are joined with AND, and results come newest first by
 * date. The static overload does the work and can take an offset to page; the instance method
 * always starts at offset 0 and turns a SQL failure into an empty list.
 */
package ru.pelraro.data.cache;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The stored mails, read by a {@link CacheSelection}. A failed read gives no mail.
 */
@LogConfig(logLevel = Level.D, logTag = "MailsCache")
public class MailsCache {

    private static final Log LOG = Log.getLog(MailsCache.class);

    private final Context context;

    public MailsCache(Context context) {
        this.context = context;
    }

    public List<MailMessage> select(CacheSelection selection) {
        try {
            Dao<MailMessage, Integer> dao = MailContentProvider.getDao(context, MailMessage.class);
            // Offset 0 so the count, if any, takes the newest mails.
            return select(dao, selection, 0);
        } catch (SQLException e) {
            LOG.e("Unable to select mails", e);
            return new ArrayList<>();
        }
    }

    /**
     * The mails that meet all the selection's conditions, newest first, from the offset on; the
     * values go to the query as arguments.
     */
    public static List<MailMessage> select(Dao<MailMessage, Integer> dao, CacheSelection selection, long offset) throws SQLException {
        // Descending by date, so the newest mail comes first.
        QueryBuilder<MailMessage, Integer> query = dao.queryBuilder().orderBy("date", false);
        Where<MailMessage, Integer> where = query.where();
        // Clause count, used below to decide how the clauses are combined.
        int clauses = 0;
        for (Condition<?, ?> c : selection.getEqualConditions()) {
            where.eq(column(c), new SelectArg(c.getValue()));
            clauses++;
        }
        for (Condition<?, ?> c : selection.getNotEqualConditions()) {
            where.ne(column(c), new SelectArg(c.getValue()));
            clauses++;
        }
        for (Condition<?, ?> c : selection.getInConditions()) {
            // One bound argument per value, so a list of three folder ids becomes three
            // placeholders in the IN clause.
            List<SelectArg> args = new ArrayList<>();
            for (Object value : (Collection<?>) c.getValue()) {
                args.add(new SelectArg(value));
            }
            where.in(column(c), args);
            clauses++;
        }
        for (Condition<?, ?> c : selection.getLikeConditions()) {
            where.like(column(c), new SelectArg("%" + c.getValue() + "%"));
            clauses++;
        }
        // ORMLite's and(n) joins the last n clauses; a single clause stands alone, and with no
        // clauses the empty where is removed so every mail is selected.
        if (clauses > 1) {
            where.and(clauses);
        } else if (clauses == 0) {
            query.setWhere(null);
        }
        // Offset and limit apply only with a positive count; count 20 with offset 40 gives the
        // 41st to 60th newest mails, while count 0 ignores the offset.
        if (selection.getCount() > 0) {
            query.offset(offset).limit((long) selection.getCount());
        }
        return query.query();
    }

    private static String column(Condition<?, ?> condition) {
        // Works only for conditions whose field is a MailFields, which is all the CacheSelection
        // builder creates.
        return ((MailFields) condition.getField()).getColumn();
    }
}
