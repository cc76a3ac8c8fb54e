package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.MailApplication;
import ru.pelraro.config.Configuration;
import ru.pelraro.data.cache.CacheSettingsApplier;
import ru.pelraro.data.cache.ResourceCache;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Applies a new configuration to the app's resources: the resource cache starts over with the
 * configuration's overrides and cache settings, as at start. It runs on the main thread, where the
 * screens read the resources. The result is OK.
 */
public class ApplyConfigurationCommand extends MailCommand<Configuration, CommandStatus<?>> {

    private final MailApplication application;

    public ApplyConfigurationCommand(Context context, Configuration configuration) {
        super(configuration);
        this.application = (MailApplication) context.getApplicationContext();
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return CommandExecutors.mainThread();
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        ResourceCache resources = application.getResources();
        resources.reset();
        resources.applyOverrides(getParams().getStringResources(), getParams().getDrawableResources());
        new CacheSettingsApplier(resources, true).apply(getParams().getCacheTimeout());
        if (getParams().isResourceCacheEnabled()) {
            resources.enableCache();
        } else {
            resources.disableCache();
        }
        return new CommandStatus.OK<>();
    }
}
