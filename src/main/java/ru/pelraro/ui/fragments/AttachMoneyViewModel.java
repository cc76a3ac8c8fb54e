package ru.pelraro.ui.fragments;

import ru.pelraro.data.entities.AttachMoney;

/**
 * A money transfer attached to a mail, as the mail view's attachment list shows it: the transfer's
 * id (which a cancel names) and its state.
 */
public class AttachMoneyViewModel {

    private final String transactionId;
    private final String transactionState;

    public AttachMoneyViewModel(AttachMoney attachMoney) {
        this.transactionId = attachMoney.getTransactionId();
        this.transactionState = attachMoney.getTransactionState();
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTransactionState() {
        return transactionState;
    }
}
