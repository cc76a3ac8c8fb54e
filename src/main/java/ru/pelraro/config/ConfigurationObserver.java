/*
 * Callback for a changed configuration and for the end of an update run.
 */
package ru.pelraro.config;

public interface ConfigurationObserver {

    void onConfigurationChanged(Configuration configuration);

    void onUpdateFinished();
}
