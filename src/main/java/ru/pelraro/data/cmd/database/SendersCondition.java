/*
 * Adds to the given where one clause that matches rows whose sender column is null or is one of
 * the given senders.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;

/**
 * Contents for any sender, or for one of these senders.
 */
public class SendersCondition implements QueryCondition {

    private final Collection<String> senders;

    public SendersCondition(Collection<String> senders) {
        this.senders = senders;
    }

    /**
     * The where is a raw type, hence the suppression; both clauses are built on the same where and
     * joined by or into a single clause.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void appendTo(Where where) throws SQLException {
        where.or(where.isNull("sender"), where.in("sender", senders));
    }
}
