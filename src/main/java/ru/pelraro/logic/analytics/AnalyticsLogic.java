package ru.pelraro.logic.analytics;

/**
 * The analytics part of the app's logic, registered at start by {@code LogicInitializer}.
 * Nothing in these sources asks it for anything yet.
 */
public interface AnalyticsLogic {
}
