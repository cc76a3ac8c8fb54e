package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.config.dto.ConfigurationContent;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;

/**
 * Loads the base (RB) configuration of a slot; OK carries it as a {@link ConfigurationContent}.
 */
@UrlPath(segments = {"api", "v1", "config", "rb"})
public class RbCommand extends BaseServerCommand<RbParams, ConfigurationContent> {

    public RbCommand(Context context, RbParams params) {
        super(context, params);
    }

    @Override
    protected ConfigurationContent onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return AvatarUploadCommand.parseConfiguration(getContext(), response.getResponseBody());
    }
}
