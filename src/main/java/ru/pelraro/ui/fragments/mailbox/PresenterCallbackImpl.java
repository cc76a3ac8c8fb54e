package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;

/**
 * The presenter callback of a compose screen whose attachments are in one editor.
 */
public class PresenterCallbackImpl implements PresenterContract.PresenterCallback {

    private final AttachmentsEditor attachmentsEditor;

    public PresenterCallbackImpl(AttachmentsEditor attachmentsEditor) {
        this.attachmentsEditor = attachmentsEditor;
    }

    @Override
    public void fillAttachments(SendMessagePersistParamsImpl sendParams) {
        sendParams.saveAttachmentsEditorState(attachmentsEditor.getState());
    }
}
