package ru.pelraro.ui.fragments;

import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.ui.fragments.adapter.AttachViewItem;

/**
 * A money transfer attached to a mail, as the mail view's attachment list shows it: the transfer's
 * id, which a cancel names.
 */
public class AttachMoneyViewModel implements AttachViewItem {

    private final String transactionId;

    public AttachMoneyViewModel(AttachMoney attachMoney) {
        this.transactionId = attachMoney.getTransactionId();
    }

    public String getTransactionId() {
        return transactionId;
    }
}
