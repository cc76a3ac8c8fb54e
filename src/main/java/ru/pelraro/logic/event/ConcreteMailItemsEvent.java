/*
 * Mail items event whose result is a DataEvent carrying typed items. The given item call handler
 * is wrapped in a concrete items handler before reaching the parent, and the count sent to the
 * receiver comes from the event's item list.
 */
package ru.pelraro.logic.event;

import java.io.Serializable;
import java.util.ArrayList;

import ru.pelraro.logic.callhandler.items.ConcreteItemsCallHandler;
import ru.pelraro.logic.callhandler.items.ItemsCallHandler;
import ru.pelraro.logic.content.DataEvent;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.ui.fragments.mailbox.MailItemsFragment;

public abstract class ConcreteMailItemsEvent<T extends MailItem<?>, ID extends Serializable>
        extends MailItemsEvent<T, ID, DataEvent<T>> {

    private static final long serialVersionUID = 836509423375398601L;

    /**
     * The same params object handed to the parent, kept here as well and returned by the getParams
     * override.
     */
    private final Params<ID> mParams;

    public ConcreteMailItemsEvent(MailItemsFragment fragment, Params<ID> params, ItemsCallHandler<T> callHandler) {
        super(fragment, params, new ConcreteItemsCallHandler<>(callHandler));
        mParams = params;
    }

    @Override
    protected Params<ID> getParams() {
        return mParams;
    }

    @Override
    protected void updateList(EventCallback<DataEvent<T>> receiver, DataEvent<T> dataEvent) {
        // The count is the size of the event's item list; a DataEvent with two items gives 2.
        receiver.onItemLoaded(dataEvent, dataEvent.getItems().size());
    }

    @Override
    protected void clearList(EventCallback<DataEvent<T>> receiver) {
        // Clearing sends a DataEvent over a new empty list with a count of zero.
        receiver.onItemLoaded(new DataEvent<>(new ArrayList<>()), 0);
    }

}
