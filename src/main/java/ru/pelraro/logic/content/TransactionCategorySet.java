/*
 * Wraps a list of transaction categories in a read-only view and answers membership checks against
 * it. The view reflects later changes to the list that was passed in, and duplicates are allowed.
 */
package ru.pelraro.logic.content;

import java.util.Collections;
import java.util.List;

public class TransactionCategorySet {

    private final List<MailItemTransactionCategory> categories;

    public TransactionCategorySet(List<MailItemTransactionCategory> categories) {
        this.categories = Collections.unmodifiableList(categories);
    }

    public boolean contains(MailItemTransactionCategory category) {
        return getCategories().contains(category);
    }

    private List<MailItemTransactionCategory> getCategories() {
        return categories;
    }
}
