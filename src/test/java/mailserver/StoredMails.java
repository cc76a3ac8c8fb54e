package mailserver;

/**
 * What the mail server stand-in keeps of an account's mails, for tests: whether a mail is unread,
 * and a mail deleted on the server.
 */
public final class StoredMails {

    private StoredMails() {
    }

    public static boolean isUnread(MailServer server, String login, String id) {
        return server.getStore().account(login).messages.get(id).unread;
    }

    public static void delete(MailServer server, String login, String id) {
        server.getStore().account(login).messages.remove(id);
    }
}
