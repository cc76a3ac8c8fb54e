package ru.pelraro.data.cmd.database;

import android.content.Context;

/**
 * Sets the server's state of a money transfer.
 */
public class UpdateAttachMoneyTransactionState extends UpdateAttachMoney<String> {

    public UpdateAttachMoneyTransactionState(Context context, Params<String> params) {
        super(context, params, "transaction_state");
    }
}
