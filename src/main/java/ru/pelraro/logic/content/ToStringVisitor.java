/*
 * Builds short debug strings for mail items through the visitor interface, giving each kind its
 * type name and key ids in parentheses. describeAll runs a fresh visitor over a list and joins the
 * results.
 */
package ru.pelraro.logic.content;

import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;

public class ToStringVisitor implements MailItemVisitor {

    @Override
    public Object visit(MailMessage mailMessage) {
        return describe(mailMessage);
    }

    @Override
    public Object visit(MailThread mailThread) {
        return describe(mailThread);
    }

    @Override
    public Object visit(MailThreadRepresentation mailThreadRepresentation) {
        return describe(mailThreadRepresentation);
    }

    @Override
    public Object visit(MetaThread metaThread) {
        return describe(metaThread);
    }

    /**
     * For a message with id 42 in folder 7 this produces MailMessage(id=42, folderId=7).
     */
    public String describe(MailMessage mailMessage) {
        //noinspection StringBufferReplaceableByString
        return new StringBuilder()
                .append("MailMessage")
                .append("(")
                .append("id=")
                .append(mailMessage.getMailMessageId())
                .append(", folderId=")
                .append(mailMessage.getFolderId())
                .append(")")
                .toString();
    }

    public String describe(MailThreadRepresentation mailThreadRepresentation) {
        //noinspection StringBufferReplaceableByString
        return new StringBuilder()
                .append("MailThreadRepresentation")
                .append("(")
                .append("lastMessageId=")
                .append(mailThreadRepresentation.getLastMessageId())
                .append(", threadId=")
                .append(mailThreadRepresentation.getMailThreadId())
                .append(", folderId=")
                .append(mailThreadRepresentation.getFolderId())
                .append(")")
                .toString();
    }

    public String describe(MailThread mailThread) {
        //noinspection StringBufferReplaceableByString
        return new StringBuilder()
                .append("MailThread")
                .append("(")
                .append("id=")
                .append(mailThread.getId())
                .append(")")
                .toString();
    }

    /**
     * Unlike the other kinds, the folder id is printed without a label, for example MetaThread(7).
     */
    public String describe(MetaThread metaThread) {
        //noinspection StringBufferReplaceableByString
        return new StringBuilder()
                .append("MetaThread")
                .append("(")
                .append(metaThread.getFolderId())
                .append(")")
                .toString();
    }

    /**
     * Get string representation of all items, one per line.
     * This will be expensive if list contains a lot of items.
     */
    public static <V extends FolderEntity<?>> String describeAll(List<V> items) {
        // One visitor serves every item, since it holds no state.
        ToStringVisitor toStringVisitor = new ToStringVisitor();
        StringBuilder sb = new StringBuilder();
        for (V item : items) {
            // The cast holds because every visit method here returns the String from describe.
            String itemDesc = (String) item.acceptVisitor(toStringVisitor);

            // Every item, including the last, is followed by a newline, so two items give two
            // lines ending in a newline and an empty list gives an empty string.
            sb.append(itemDesc)
                    .append("\n");
        }
        return sb.toString();
    }
}
