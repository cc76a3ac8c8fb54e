package ru.pelraro.logic.experiment;

/**
 * Tells what kind of account a login belongs to, for experiments that depend on it.
 */
interface AccountCheck {
    boolean isAol();
}
