package ru.pelraro.data.cmd.pin;

import android.app.Application;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.ui.fragments.settings.pin.AccountManagerPinStorage;
import ru.pelraro.ui.fragments.settings.pin.PinCode;

/**
 * Stores a new PIN of the application, encrypted; the result tells whether it was stored. The
 * storage already belongs to the application, so the application is not needed for the work.
 */
public class SavePinCommand extends MailCommand<PinCode, Boolean> {

    private final AccountManagerPinStorage storage;

    public SavePinCommand(Application application, AccountManagerPinStorage storage, PinCode pin) {
        super(pin);
        this.storage = storage;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("IPC");
    }

    @Override
    protected Boolean onExecute(CommandContext context) {
        return storage.savePin(getParams());
    }
}
