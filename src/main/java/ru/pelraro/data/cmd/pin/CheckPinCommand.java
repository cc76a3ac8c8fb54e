/*
 * Checks an entered PinCode against the AccountManagerPinStorage given at construction and returns
 * the storage's CheckPinStatus. The check runs on the IPC executor.
 */
package ru.pelraro.data.cmd.pin;

import android.support.annotation.NonNull;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.ui.fragments.settings.pin.AccountManagerPinStorage;
import ru.pelraro.ui.fragments.settings.pin.CheckPinStatus;
import ru.pelraro.ui.fragments.settings.pin.PinCode;

/**
 * Compares an entered PIN with the stored one; the result is the {@link CheckPinStatus}.
 */
public class CheckPinCommand extends MailCommand<PinCode, CheckPinStatus> {

    private final AccountManagerPinStorage storage;

    public CheckPinCommand(AccountManagerPinStorage storage, PinCode pin) {
        super(pin);
        this.storage = storage;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("IPC");
    }

    @Override
    protected CheckPinStatus onExecute(CommandContext context) {
        // The storage's answer is passed through as is; the command adds no handling of its own.
        return storage.checkPin(getParams());
    }
}
