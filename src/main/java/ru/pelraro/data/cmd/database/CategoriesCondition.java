/*
 * Restricts an ad content query to rows whose category column is null or one of the given
 * categories, so content without a category shows for mail of any category.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;

import ru.pelraro.logic.content.MailItemTransactionCategory;

/**
 * Contents for any mail category, or for one of these categories.
 */
public class CategoriesCondition implements QueryCondition {

    private final Collection<MailItemTransactionCategory> categories;

    public CategoriesCondition(Collection<MailItemTransactionCategory> categories) {
        this.categories = categories;
    }

    /**
     * Both clauses are built on the same where as arguments before or combines them into one
     * condition.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void appendTo(Where where) throws SQLException {
        where.or(where.isNull("category"), where.in("category", categories));
    }
}
