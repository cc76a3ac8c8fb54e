package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.DatabaseResults;
import ru.pelraro.data.cmd.database.TransactionWrapper;
import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;
import ru.pelraro.util.DirectoryRepository;

/**
 * Saves the params of a mail being written or sent. Other database steps can be put before the
 * save (for example deleting the params saved before); a step that fails ends the whole with its
 * result. The result is that of the save: the saved params as item, count 1. The attachments'
 * files are copied to the mail's own folder, where they stay until the mail is sent.
 */
public class SaveSendMessageParamsCmd extends MailCommandBase implements TransactionWrapper.Transactional {

    private final Context context;
    private final Save save;

    public SaveSendMessageParamsCmd(Context context, SendMessagePersistParamsImpl params) {
        this.context = context;
        this.save = new Save(context, params);
        addCommand(save);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        if (command == save || !DatabaseResults.isSuccessful(result)) {
            removeAllCommands();
            setResult(result);
        }
        return result;
    }

    /**
     * Where the saved mails keep the copies of their attachments' files until they are sent.
     */
    public static File getAttachesDir(Context context) {
        return new File(DirectoryRepository.from(context).getDirectory(), "send_attaches");
    }

    /**
     * The mail keeps a copy of the file it is handed, so the file may go once the mail is saved; a
     * file already kept, or gone, stays as it is.
     */
    private static void keepCopy(AttachPersistInfo attach, File dir) throws SQLException {
        File file = new File(attach.getPath());
        if (dir.equals(file.getParentFile()) || !file.exists()) {
            return;
        }
        try {
            dir.mkdirs();
            File copy = File.createTempFile("attach", null, dir);
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            attach.setPath(copy.getAbsolutePath());
        } catch (IOException e) {
            throw new SQLException("Unable to keep " + file, e);
        }
    }

    private static class Save extends DatabaseCommand<SendMessagePersistParamsImpl, SendMessagePersistParamsImpl, Long> {

        Save(Context context, SendMessagePersistParamsImpl params) {
            super(context, SendMessagePersistParamsImpl.class, params);
        }

        @Override
        public CommandResult.Result2<SendMessagePersistParamsImpl, Long> onExecute(
                Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
            File dir = getAttachesDir(getContext());
            for (AttachPersistInfo attach : getParams().getAttachInfos()) {
                keepCopy(attach, dir);
            }
            dao.createOrUpdate(getParams());
            return new CommandResult.Result2<SendMessagePersistParamsImpl, Long>((Object) getParams());
        }
    }
}
