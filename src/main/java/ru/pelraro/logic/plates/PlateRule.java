package ru.pelraro.logic.plates;

/**
 * A rule that decides whether a plate may be shown.
 */
public interface PlateRule {
}
