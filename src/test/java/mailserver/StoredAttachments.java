package mailserver;

/**
 * The attachments the mail server stand-in keeps with a mail, for tests: one added to a mail, and
 * one the server no longer has.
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
}
