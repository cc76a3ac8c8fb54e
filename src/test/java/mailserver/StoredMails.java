package mailserver;

import java.util.ArrayList;
import java.util.List;

/**
 * What the mail server stand-in keeps of an account's mails, for tests: whether a mail is unread,
 * a mail deleted on the server, and the state of a money transfer attached to a mail; and the
 * places its ad server was asked for.
 */
public final class StoredMails {

    private StoredMails() {
    }

    public static List<String> adPlacesAsked(MailServer server) {
        synchronized (server.getStore()) {
            return new ArrayList<>(server.getStore().adPlaces);
        }
    }

    public static boolean isUnread(MailServer server, String login, String id) {
        return server.getStore().account(login).messages.get(id).unread;
    }

    /**
     * Turns the account's meta-thread option on or off, as its settings keep it.
     */
    public static void setMetaThreads(MailServer server, String login, boolean on) {
        server.getStore().account(login).metaThreads = on;
    }

    /**
     * Gives the mail the category the server's mail list names it by.
     */
    public static void setCategory(MailServer server, String login, String id, String category) {
        server.getStore().account(login).messages.get(id).category = category;
    }

    public static void delete(MailServer server, String login, String id) {
        server.getStore().account(login).messages.remove(id);
    }

    /**
     * A new unread mail from the sender in the account's Inbox, as the server's delivery keeps it.
     */
    public static void deliver(MailServer server, String login, String from, String subject) {
        synchronized (server.getStore()) {
            MailStore.Message message = new MailStore.Message(server.getStore().newId(), MailStore.INBOX);
            message.thread = message.id;
            message.from = from;
            message.to = login;
            message.subject = subject;
            message.unread = true;
            server.getStore().account(login).deliver(message);
        }
    }

    /**
     * Gives the mail one more attachment, with the name its sender chose.
     */
    public static void attach(MailServer server, String login, String id, String name, String content) {
        List<MailStore.Attachment> attachments = server.getStore().account(login).messages.get(id).attachments;
        attachments.add(new MailStore.Attachment(id + "-" + (attachments.size() + 1), name,
                content.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    public static String transactionState(MailServer server, String login, String transactionId) {
        for (MailStore.Message message : server.getStore().account(login).messages.values()) {
            for (MailStore.Attachment attachment : message.attachments) {
                if (transactionId.equals(attachment.transactionId)) {
                    return attachment.transactionState;
                }
            }
        }
        return null;
    }

    /**
     * Opens a password-protected folder for the account's session, as a folder login does.
     */
    public static void unlock(MailServer server, String login, long folderId) {
        server.getStore().account(login).unlockedFolders.add(folderId);
    }
}
