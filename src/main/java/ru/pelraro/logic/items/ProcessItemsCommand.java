package ru.pelraro.logic.items;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Processes the items in their order on the "FILE_IO" executor. The result is the list of the
 * processed items, without the dropped ones.
 */
public class ProcessItemsCommand extends MailCommand<List<Item>, List<Item>> {

    private final Context context;

    public ProcessItemsCommand(Context context, List<Item> items) {
        super(items);
        this.context = context.getApplicationContext();
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("FILE_IO");
    }

    @Override
    protected List<Item> onExecute(CommandContext commandContext) {
        List<Item> processed = new ArrayList<>();
        for (Item item : getParams()) {
            if (isCancelled()) {
                break;
            }
            Item result = item.process(context);
            if (result != null) {
                processed.add(result);
            }
        }
        return processed;
    }
}
