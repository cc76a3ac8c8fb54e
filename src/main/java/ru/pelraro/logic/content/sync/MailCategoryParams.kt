/*
 * Holds one category change for a mail, read by MailCategoryCommandFactory.
 */
package ru.pelraro.logic.content.sync

import ru.pelraro.logic.content.MailItemTransactionCategory

internal class TransactionCategoryParams(val category: MailItemTransactionCategory, val flag: Boolean, val mailId: String)
