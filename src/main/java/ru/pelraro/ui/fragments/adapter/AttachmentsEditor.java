package ru.pelraro.ui.fragments.adapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.AttachPersistInfo;

/**
 * The attachments of a mail being written. Its state is the list of attachments, which the mail's
 * send params keep.
 */
public class AttachmentsEditor {

    private final ArrayList<AttachPersistInfo> attachments;

    public AttachmentsEditor() {
        this.attachments = new ArrayList<>();
    }

    public AttachmentsEditor(List<AttachPersistInfo> state) {
        this.attachments = new ArrayList<>(state);
    }

    /**
     * A new editor with the other one's attachments; changes to it leave the other one as it is.
     */
    public AttachmentsEditor(AttachmentsEditor other) {
        this(other.attachments);
    }

    public void addAttachment(File file) {
        attachments.add(AttachPersistInfo.fromFile(file));
    }

    public void removeAttachment(int index) {
        attachments.remove(index);
    }

    public boolean hasAttachments() {
        return !attachments.isEmpty();
    }

    public ArrayList<AttachPersistInfo> getState() {
        return new ArrayList<>(attachments);
    }
}
