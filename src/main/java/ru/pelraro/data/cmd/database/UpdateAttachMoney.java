/*
 * Writes a value to one AttachMoney column, which the subclass names, on every row with the
 * params' transaction id, using a single ORMLite update. The count that update returns becomes the
 * result.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.AttachMoney;

/**
 * Sets one column of the money transfer with a transaction id; subclasses name the column. The
 * count is the number of rows changed.
 */
public abstract class UpdateAttachMoney<V> extends DatabaseCommand<UpdateAttachMoney.Params<V>, AttachMoney, Long> {

    /**
     * The column name given to updateColumnValue; it must be a column of the AttachMoney table.
     */
    private final String column;

    protected UpdateAttachMoney(Context context, Params<V> params, String column) {
        super(context, AttachMoney.class, params);
        this.column = column;
    }

    @Override
    public CommandResult.Result2<AttachMoney, Long> onExecute(Dao<AttachMoney, Long> dao) throws SQLException {
        UpdateBuilder<AttachMoney, Long> builder = dao.updateBuilder();
        builder.updateColumnValue(column, getParams().getValue());
        builder.where().eq("transaction_id", getParams().getTransactionId());
        // Gives 0 when no row has the transaction id, and more than 1 if several rows share it.
        return new CommandResult.Result2<>(builder.update());
    }

    /**
     * The transaction id that selects the rows and the value to write, typed by each subclass's
     * column.
     */
    public static class Params<V> {
        private final String transactionId;
        private final V value;

        public Params(String transactionId, V value) {
            this.transactionId = transactionId;
            this.value = value;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public V getValue() {
            return value;
        }
    }
}
