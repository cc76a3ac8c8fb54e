/*
 * Builds the category plate's model from a mail's header info; both outcomes share the same icon
 * and tint.
 */
package ru.pelraro.logic.category;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import aol.mail.login.app.R;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.mailbox.category.CategoryViewModel;

/**
 * The category plate's model for a mail: its transaction category when the server gave it one,
 * else none.
 */
public class CategoryResolver {

    public static CategoryViewModel resolve(HeaderInfo info, Context context) {
        int tint = ContextCompat.getColor(context, R.color.select_category_plate_icon);
        // A null info is treated like a mail with no category.
        MailItemTransactionCategory category = info == null ? null : info.getMailCategory();
        // A category without transaction info also gives NO_CATEGORY with the add-category text;
        // otherwise the transaction's title becomes the plate's text.
        if (category == null || category.getTransactionInfo() == null) {
            return new CategoryViewModel(CategoryViewModel.Type.NO_CATEGORY, R.drawable.ic_all_apps, tint,
                    R.string.add_mail_category);
        }
        return new CategoryViewModel(CategoryViewModel.Type.TRANSACTION, R.drawable.ic_all_apps, tint,
                category.getTransactionInfo().getTitle());
    }
}
