package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import java.io.Serializable;

/**
 * The undo texts of the actions on mails; it travels in dialog arguments ("undo_messages_provider").
 */
public interface UndoStringProvider extends Serializable {

    String getFlagMessage(Context context);

    String getUnflagMessage(Context context);

    String getReadMessage(Context context);

    String getUnreadMessage(Context context);

    String getSpamMessage(Context context);

    String getUnspamMessage(Context context);

    String getMoveToFolderMessage(Context context, String folderName);

    String getMoveToTrashMessage(Context context);

    String getArchiveMessage(Context context);

    String getDeletedMessages(Context context);
}
