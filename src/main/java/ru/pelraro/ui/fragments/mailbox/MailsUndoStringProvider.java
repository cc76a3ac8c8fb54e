/*
 * Builds the localized undo texts for actions on a number of mails. Each getter picks the plural
 * form of its string resource from the stored count, so one mail and several mails get different
 * wording.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import aol.mail.login.app.R;

public class MailsUndoStringProvider implements UndoStringProvider {

    private static final long serialVersionUID = -5142187904839408545L;
    /**
     * Number of mails affected; it chooses the quantity form, e.g. 1 picks the singular form in
     * English.
     */
    private int count;

    MailsUndoStringProvider(int count) {
        this.count = count;
    }

    @Override
    public String getFlagMessage(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageFlag, count);
    }

    @Override
    public String getUnflagMessage(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageUnflag, count);
    }

    @Override
    public String getReadMessage(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageRead, count);
    }

    @Override
    public String getUnreadMessage(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageUnread, count);
    }

    @Override
    public String getSpamMessage(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageSpam, count);
    }

    @Override
    public String getUnspamMessage(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageUnspam, count);
    }

    @Override
    public String getMoveToFolderMessage(Context context, String folderName) {
        // The plural text is used as a format pattern with the folder name as its only argument.
        return String.format(context.getResources().getQuantityString(R.plurals.undoMessageMovedToFolder, count), folderName);
    }

    @Override
    public String getMoveToTrashMessage(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageMovedToTrash, count);
    }

    @Override
    public String getArchiveMessage(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageArchived, count);
    }

    @Override
    public String getDeletedMessages(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageRemoved, count);
    }
}
