package ru.pelraro.logic.cmd;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import ru.pelraro.data.cmd.image.LoadImageCommand;
import ru.pelraro.logic.cmd.attachments.CopyAttachmentCommand;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;

/**
 * Loads an image and saves a copy of the loaded file among the account's pictures (the app's
 * pictures directory, one folder a login). The result is OK with the saved file, or the failed
 * status of the load or of the copy.
 */
public class SaveImageCommand extends MailCommandBase {

    private final Context context;
    private final Params params;

    public SaveImageCommand(Context context, Params params) {
        this.context = context;
        this.params = params;
        addCommand(new LoadImageCommand(context, params.getLoadParams()));
    }

    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext commandContext) {
        T result = super.onExecuteCommand(command, commandContext);
        if (command instanceof LoadImageCommand && result instanceof CommandStatus.OK) {
            File image = (File) ((CommandStatus<?>) result).getData();
            File directory = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), params.getLogin());
            addCommand(new CopyAttachmentCommand(context, new CopyAttachmentCommand.Params(image.getName(),
                    image.getParent(), new File(directory, image.getName()))));
        }
        setResult(result);
        return result;
    }

    public static class Params {

        private final LoadImageCommand.Params loadParams;
        private final String login;

        public Params(LoadImageCommand.Params loadParams, String login) {
            this.loadParams = loadParams;
            this.login = login;
        }

        public LoadImageCommand.Params getLoadParams() {
            return loadParams;
        }

        public String getLogin() {
            return login;
        }
    }
}
