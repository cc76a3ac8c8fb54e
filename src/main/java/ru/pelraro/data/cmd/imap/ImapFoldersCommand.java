package ru.pelraro.data.cmd.imap;

import android.content.Context;

import java.util.List;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.LoadFoldersCommand;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.cmd.MailCommandBase;

/**
 * Loads again the folders of the accounts that reach their mail over IMAP, so that their folder
 * lists follow the IMAP settings of a new configuration. Accounts on the HTTP API are left alone.
 */
public class ImapFoldersCommand extends MailCommandBase {

    public ImapFoldersCommand(Context context, List<MailboxProfile> profiles) {
        for (MailboxProfile profile : profiles) {
            if (profile.getTransportType() == MailboxProfile.TransportType.IMAP) {
                addCommand(new LoadFoldersCommand(context, new BaseMailboxContext(profile)));
            }
        }
    }
}
