/*
 * Turns the finished status of a configuration load into one of three outcomes. These are
 * onConfigurationUpdated with the loaded Configuration, onCancelled once the callback has been
 * unregistered, or onError with a LoadConfigurationException. onDone is final, so subclasses react
 * only through these hooks; onCancelled and onError do nothing unless overridden.
 */
package ru.pelraro.config;

import ru.pelraro.mailbox.cmd.CommandObservable;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;

public abstract class ConfigurationCallback implements CommandObservable.CommandCallback<CommandStatus<Configuration>> {

    /**
     * Starts true; unregister sets it to false, and nothing sets it back.
     */
    private boolean mIsRegistered = true;

    @Override
    public final void onDone(CommandStatus<Configuration> status) {
        // A null status is handled like a failed one and goes to onError.
        if (status != null && NetworkCommand.statusOK(status)) {
            if (!mIsRegistered) {
                onCancelled();
            } else {
                onConfigurationUpdated(status.getData());
            }
        } else {
            onError(new LoadConfigurationException());
        }
    }

    public abstract void onConfigurationUpdated(Configuration configuration);

    @Override
    public void onCancelled() {
    }

    public void unregister() {
        mIsRegistered = false;
    }

    @Override
    public void onError(Exception e) {
    }
}
