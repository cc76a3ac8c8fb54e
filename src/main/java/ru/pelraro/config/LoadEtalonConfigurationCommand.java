/*
 * Command that reads a JSON configuration from app assets, using its params as the asset name. It
 * parses the text into a JsonConfigurationContent that keeps both the parsed settings and the raw
 * text. It runs on the FILE_IO executor. A read error, an empty file or a JSON or required-field
 * error is logged and gives a null result.
 */
package ru.pelraro.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.config.dto.ConfigurationContent;
import ru.pelraro.config.dto.JsonConfigurationContent;
import ru.pelraro.mailapp.ConfigurationParser;
import ru.pelraro.mailapp.ConfigurationSettings;
import ru.pelraro.mailapp.RequiredFieldException;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.AssetUtils;

@LogConfig(logLevel = Level.D, logTag = "LoadEtalonConfiguration")
public class LoadEtalonConfigurationCommand extends MailCommand<Object, ConfigurationContent> {

    private static final Log LOG = Log.getLog(LoadEtalonConfigurationCommand.class);
    private final Context context;

    public LoadEtalonConfigurationCommand(Context context, String params) {
        super(params);
        this.context = context;
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
        // Selects the executor registered under the name FILE_IO.
        return commandContext.getExecutor("FILE_IO");
    }

    @Override
    @Nullable
    protected ConfigurationContent onExecute(CommandContext commandContext) {
        return loadFromAssets(commandContext);
    }

    @Nullable
    protected ConfigurationContent loadFromAssets(CommandContext commandContext) {
        String jsonSettings = readAssetJson();
        // A null result from a failed read and an empty string both return null before any
        // parsing.
        if (TextUtils.isEmpty(jsonSettings)) {
            return null;
        }
        return parseConfiguration(jsonSettings);
    }

    @Nullable
    private String readAssetJson() {
        try {
            // The params are the String passed to the constructor, so the cast holds for instances
            // built through it.
            return AssetUtils.readAsset(context, (String) getParams());
        } catch (IOException e) {
            LOG.e("Unable to read configuration from assets", e);
        }
        return null;
    }

    @Nullable
    private ConfigurationContent parseConfiguration(String jsonSettings) {
        try {
            JSONObject jsonObject = new JSONObject(jsonSettings);
            // Field-level parse problems go through ConfigParsingErrorReporter for the stored
            // context.
            ConfigurationParser configurationParser = new ConfigurationParser(new ConfigParsingErrorReporter(context));
            ConfigurationSettings settings = configurationParser.parse(jsonObject);
            // The raw text is kept next to the parsed settings.
            return new JsonConfigurationContent(settings, jsonSettings);
        } catch (JSONException | RequiredFieldException e) {
            LOG.e("Unable to parse json configuration from assets", e);
        }
        return null;
    }
}
