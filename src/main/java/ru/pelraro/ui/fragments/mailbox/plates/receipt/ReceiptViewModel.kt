package ru.pelraro.ui.fragments.mailbox.plates.receipt

import android.support.annotation.StringRes

/**
 * What the receipt plate shows: the amount to pay, the account it is paid to, the payer and the
 * period when the bill names them, whether a receipt comes with it (and the text of its link),
 * and whether the plate is expanded.
 */
data class ReceiptViewModel(
        val amount: String,
        val account: String,
        val payer: String?,
        val period: String?,
        val isShowReceipt: Boolean,
        @StringRes val showReceiptText: Int,
        val isExpanded: Boolean)
