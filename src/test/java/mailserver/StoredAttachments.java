package mailserver;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The attachments the mail server stand-in keeps with a mail, for tests: one added to a mail, one
 * the server no longer has, and the files a mail came with.
 */
public final class StoredAttachments {

    private StoredAttachments() {
    }

    public static void add(MailServer server, String login, String id, String part, String name, byte[] content) {
        server.getStore().account(login).messages.get(id).attachments.add(new MailStore.Attachment(part, name, content));
    }

    public static void remove(MailServer server, String login, String id, String name) {
        server.getStore().account(login).messages.get(id).attachments.removeIf(attachment -> attachment.name.equals(name));
    }

    /**
     * The files of the account's mail in the folder whose subject starts so, name and bytes; null
     * when there is no such mail.
     */
    public static Map<String, String> filesOf(MailServer server, String login, long folder, String subjectStart) {
        synchronized (server.getStore()) {
            return filesOf(server.getStore(), login, folder, subjectStart);
        }
    }

    private static Map<String, String> filesOf(MailStore store, String login, long folder, String subjectStart) {
        for (MailStore.Message message : store.account(login).messages.values()) {
            if (message.folder == folder && message.subject != null && message.subject.startsWith(subjectStart)) {
                Map<String, String> files = new HashMap<>();
                for (MailStore.Attachment attachment : message.attachments) {
                    files.put(attachment.name, new String(attachment.content, StandardCharsets.ISO_8859_1));
                }
                return files;
            }
        }
        return null;
    }
}
