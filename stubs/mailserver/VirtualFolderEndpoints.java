package mailserver;

import java.util.ArrayList;
import java.util.List;

import mailserver.MailStore.Account;
import mailserver.MailStore.Attachment;
import mailserver.MailStore.Folder;
import mailserver.MailStore.Message;

/**
 * The virtual folders of the mail server stand-in: the app asks for the mail list of folder -2
 * (all unread), -3 (all flagged) or -4 (all with attachments) as of any folder; the answer holds
 * the account's mails of that kind from all its folders but the locked ones.
 */
final class VirtualFolderEndpoints {

    private VirtualFolderEndpoints() {
    }

    static boolean isVirtual(String folderId) {
        return "-2".equals(folderId) || "-3".equals(folderId) || "-4".equals(folderId);
    }

    static List<Message> mails(Account account, String folderId) {
        List<Message> result = new ArrayList<>();
        for (Message message : account.messages.values()) {
            Folder folder = account.folders.get(message.folder);
            boolean locked = folder != null && folder.password != null && !account.unlockedFolders.contains(folder.id);
            if (!locked && ("-2".equals(folderId) && message.unread || "-3".equals(folderId) && message.flagged
                    || "-4".equals(folderId) && files(message) > 0)) {
                result.add(message);
            }
        }
        return result;
    }

    /**
     * The files attached to the mail (a transfer is none).
     */
    static int files(Message message) {
        int count = 0;
        for (Attachment attachment : message.attachments) {
            if (attachment.transactionId == null) {
                count++;
            }
        }
        return count;
    }
}
