/*
 * Gives folder ids fixed roles and turns a role into a display name. Each role check compares an
 * id with one constant, and each Folder overload forwards the folder's id to the long overload, so
 * both forms always agree. getName(Context) runs the checks in a fixed order and returns a
 * localized string for the first role that matches, or the folder's own name for any other id. The
 * static helpers need no instance, so code that only holds an id can use them too.
 */
package ru.pelraro.logic.content;

import android.content.Context;

import aol.mail.login.app.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;

public abstract class FolderBase implements Folder {

    /**
     * The ids tested here are all different, so at most one branch can match and the order only
     * decides which check runs first. For example, a folder with id -2 passes isVirtualUnread and
     * gets the mailbox_all_unread string, and a folder with id 500014 reaches the outbox branch.
     */
    @Override
    public String getName(Context context) {
        String mailboxName;
        if (isIncoming(this)) {
            mailboxName = context.getString(R.string.inbox_folder);
        } else if (isSpam(this)) {
            mailboxName = context.getString(R.string.spam_folder);
        } else if (isSent(this)) {
            mailboxName = context.getString(R.string.sent_folder);
        } else if (isDraft(this)) {
            mailboxName = context.getString(R.string.drafts_folder);
        } else if (isTrash(this)) {
            mailboxName = context.getString(R.string.trash_folder);
        } else if (isAllMail(this)) {
            mailboxName = context.getString(R.string.all_mail_folder);
        } else if (isVirtualUnread(this)) {
            mailboxName = context.getString(R.string.mailbox_all_unread);
        } else if (isVirtualFlagged(this)) {
            mailboxName = context.getString(R.string.mailbox_all_flagged);
        } else if (isVirtualWithAttachments(this)) {
            mailboxName = context.getString(R.string.mailbox_all_with_attachments);
        } else if (isOutbox(getId())) {
            mailboxName = context.getString(R.string.outbox_folder);
        } else {
            // An id with none of the roles above, such as an ordinary user folder, keeps its own
            // name.
            mailboxName = getName();
        }
        return mailboxName;
    }

    public static boolean isOutbox(Folder folder) {
        return isOutbox(folder.getId());
    }

    public static boolean isIncoming(Folder folder) {
        return folder.getId() == 0;
    }

    /**
     * Filters are allowed everywhere except in virtual folders, spam and trash. For example, id
     * 950 gives false through isSpam, and id 500000 gives true.
     */
    public static boolean supportFilter(Folder folder) {
        return !isVirtual(folder.getId()) && !isSpam(folder) && !isTrash(folder);
    }

    public static boolean isVirtual(Folder folder) {
        return isVirtual(folder.getId());
    }

    /**
     * The virtual ids are -2, -3 and -4; no other id counts as virtual.
     */
    public static boolean isVirtual(long folderId) {
        return isVirtualUnread(folderId) || isVirtualFlagged(folderId) || isVirtualWithAttachments(folderId);
    }

    public static boolean isVirtualUnread(Folder folder) {
        return isVirtualUnread(folder.getId());
    }

    public static boolean isVirtualFlagged(Folder folder) {
        return isVirtualFlagged(folder.getId());
    }

    public static boolean isVirtualWithAttachments(Folder folder) {
        return isVirtualWithAttachments(folder.getId());
    }

    public static boolean isDraft(Folder folder) {
        return isDraft(folder.getId());
    }

    public static boolean isSent(Folder folder) {
        return isSent(folder.getId());
    }

    public static boolean isSpam(Folder folder) {
        return isSpam(folder.getId());
    }

    public static boolean isTrash(Folder folder) {
        return isTrash(folder.getId());
    }

    public static boolean isAllMail(Folder folder) {
        return isAllMail(folder.getId());
    }

    public static boolean isDiscounts(Folder folder) {
        return isDiscounts(folder.getId());
    }

    public static boolean isMailings(Folder folder) {
        return isMailings(folder.getId());
    }

    public static boolean isSocials(Folder folder) {
        return isSocials(folder.getId());
    }

    /**
     * Builds a new list and leaves the input untouched. Order is kept, every folder that fails the
     * isAllMail test is copied, and an empty input gives an empty list.
     */
    public static List<MailBoxFolder> foldersWithoutAllMail(List<MailBoxFolder> folders) {
        ArrayList<MailBoxFolder> arrayList = new ArrayList<MailBoxFolder>();
        for (MailBoxFolder mailBoxFolder : folders) {
            if (!MailBoxFolder.isAllMail(mailBoxFolder)) {
                arrayList.add(mailBoxFolder);
            }
        }
        return arrayList;
    }

    public static boolean isAllMail(long folderId) {
        return folderId == 500009L;
    }

    public static boolean isDiscounts(long folderId) {
        return folderId == 500012L;
    }

    public static boolean isDraft(long folderId) {
        return folderId == 500001L;
    }

    public static boolean isIncoming(long folderId) {
        // The same test as isIncoming(Folder): id 0.
        return folderId == 0;
    }

    public static boolean isMailings(long folderId) {
        return folderId == 500013L;
    }

    /**
     * True for exactly the three ids tested by isSocials, isDiscounts and isMailings.
     */
    public static boolean isMetaFolder(long folderId) {
        return folderId == 500011L || folderId == 500012L
                || folderId == 500013L;
    }

    public static boolean isOutbox(long folderId) {
        return folderId == 500014L;
    }

    /**
     * -1 is also the id for which CompositeEditor.forFolder records a delete event.
     */
    public static boolean isPermamentTrash(long folderId) {
        return folderId == -1L;
    }

    public static boolean isSent(long folderId) {
        return folderId == 500000L;
    }

    public static boolean isSocials(long folderId) {
        return folderId == 500011L;
    }

    public static boolean isSpam(long folderId) {
        return folderId == 950L;
    }

    public static boolean isTrash(long folderId) {
        return folderId == 500002L;
    }

    public static boolean isVirtualFlagged(long folderId) {
        return folderId == -3L;
    }

    public static boolean isVirtualUnread(long folderId) {
        return folderId == -2L;
    }

    public static boolean isVirtualWithAttachments(long folderId) {
        return folderId == -4L;
    }
}
