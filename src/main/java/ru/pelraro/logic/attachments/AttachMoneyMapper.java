package ru.pelraro.logic.attachments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.ui.fragments.AttachMoneyViewModel;

/**
 * Turns a mail's money transfers into the items of its attachment list.
 */
public class AttachMoneyMapper {

    private AttachMoneyMapper() {
    }

    /**
     * One item a transfer, in the given order; none for a null collection.
     */
    public static List<AttachMoneyViewModel> map(Collection<AttachMoney> attachMoney) {
        List<AttachMoneyViewModel> models = new ArrayList<>();
        if (attachMoney != null) {
            for (AttachMoney money : attachMoney) {
                models.add(new AttachMoneyViewModel(money));
            }
        }
        return models;
    }
}
