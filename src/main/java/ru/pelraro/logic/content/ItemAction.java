package ru.pelraro.logic.content;

/**
 * An action the user took on an item of a list (a tap on a banner row).
 */
public interface ItemAction {
}
