package ru.pelraro.logic.content;

import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import aol.mail.login.app.R;

/**
 * The category the server gives a mail (newsletter, ...); NO_CATEGORIES when it has none.
 */
public enum MailItemTransactionCategory {
    NO_CATEGORIES(null),
    NEWS_LETTER(new TransactionInfo(R.string.mail_category_newsletter));

    @Nullable
    private final TransactionInfo transactionInfo;

    MailItemTransactionCategory(@Nullable TransactionInfo transactionInfo) {
        this.transactionInfo = transactionInfo;
    }

    /**
     * How the category is shown; null for NO_CATEGORIES.
     */
    @Nullable
    public TransactionInfo getTransactionInfo() {
        return transactionInfo;
    }

    public static class TransactionInfo {
        @StringRes
        private final int title;

        TransactionInfo(@StringRes int title) {
            this.title = title;
        }

        @StringRes
        public int getTitle() {
            return title;
        }
    }
}
