package ru.pelraro.data.cache;

import java.util.List;

/**
 * The conditions of a selection by kind; all of them must hold for an item to be selected.
 */
public interface ConditionSet<C extends Condition<?, ?>> {

    List<C> getEqualConditions();

    List<C> getNotEqualConditions();

    List<C> getInConditions();

    List<C> getLikeConditions();
}
