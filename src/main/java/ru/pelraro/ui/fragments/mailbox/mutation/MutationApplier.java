package ru.pelraro.ui.fragments.mailbox.mutation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Applies mutations by priority, the highest first; mutations of one priority in the order given.
 */
public class MutationApplier {

    public static void apply(List<? extends Mutation> mutations) {
        List<Mutation> ordered = new ArrayList<>(mutations);
        Collections.sort(ordered, new Comparator<Mutation>() {
            @Override
            public int compare(Mutation lhs, Mutation rhs) {
                return Integer.compare(rhs.getPriority(), lhs.getPriority());
            }
        });
        for (Mutation mutation : ordered) {
            mutation.apply();
        }
    }
}
