/*
 * Combines rules with AND. isSatisfied asks the rules in the given order and stops at the first
 * one that fails, while onEvent always reaches all of them. A set with no rules is satisfied.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import ru.pelraro.ui.presentation.EventsAcceptor;

/**
 * Satisfied when every one of its rules is; each event goes to every rule.
 */
public class PlateRuleSet implements PlateRule {

    private final List<PlateRule> rules;

    public PlateRuleSet(PlateRule... rules) {
        this.rules = Arrays.asList(rules);
    }

    @Override
    public boolean isSatisfied(Context context) {
        for (PlateRule rule : rules) {
            if (!rule.isSatisfied(context)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onEvent(EventsAcceptor.Event event) {
        for (PlateRule rule : rules) {
            rule.onEvent(event);
        }
    }
}
