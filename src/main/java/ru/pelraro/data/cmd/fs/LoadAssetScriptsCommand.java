/*
 * Reads each named asset, as UTF-8 text, on the FILE_IO executor, through the Context given at
 * construction rather than the command context. The texts are returned in the order of the names.
 * A name that fails is logged and skipped, so the list can be shorter than the names and its
 * positions then no longer line up with them.
 */
package ru.pelraro.data.cmd.fs;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Reads scripts from the app's assets by name, as UTF-8 text, in the order named. A script that
 * cannot be read is left out.
 */
@LogConfig(logLevel = Level.D, logTag = "LoadAssetScriptsCommand")
public class LoadAssetScriptsCommand extends MailCommand<List<String>, List<String>> {

    private static final Log log = Log.getLog(LoadAssetScriptsCommand.class);

    /**
     * The Android Context kept for asset access; the command context passed to onExecute has a
     * different type and is not used to open assets.
     */
    private final Context context;

    public LoadAssetScriptsCommand(Context context, List<String> names) {
        super(names);
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("FILE_IO");
    }

    @Override
    protected List<String> onExecute(CommandContext commandContext) {
        List<String> scripts = new ArrayList<>();
        for (String name : getParams()) {
            try (InputStream in = context.getAssets().open(name)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop; with a non-empty
                // buffer it never returns 0.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // The bytes are decoded only once the stream is fully read, so a multi-byte
                // character split across two buffer reads is kept intact.
                scripts.add(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                // A failing asset is logged and skipped, and the remaining names are still read.
                log.e("Unable to read asset " + name, e);
            }
        }
        return scripts;
    }
}
