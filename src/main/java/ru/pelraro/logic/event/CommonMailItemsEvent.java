/*
 * Mail items event whose loaded result is a plain list of folder entities. It fixes the call
 * handler to a common items handler and takes the item count from the list size, so subclasses
 * only provide the loader.
 */
package ru.pelraro.logic.event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.callhandler.items.CommonItemsCallHandler;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.ui.fragments.mailbox.MailItemsFragment;

public abstract class CommonMailItemsEvent<ID extends Serializable>
        extends MailItemsEvent<FolderEntity<?>, ID, List<FolderEntity<?>>> {

    private static final long serialVersionUID = 836509423375398601L;

    public CommonMailItemsEvent(MailItemsFragment fragment, Params<ID> params) {
        super(fragment, params, new CommonItemsCallHandler());
    }

    @Override
    protected void updateList(EventCallback<List<FolderEntity<?>>> receiver, List<FolderEntity<?>> folderEntities) {
        // The list is passed on as is with its size as the count; three entities give a count of
        // 3.
        receiver.onItemLoaded(folderEntities, folderEntities.size());
    }

    @Override
    protected void clearList(EventCallback<List<FolderEntity<?>>> receiver) {
        // Clearing sends a new empty list with a count of zero.
        receiver.onItemLoaded(new ArrayList<>(), 0);
    }

}
