package ru.pelraro.ui.attachmentsgallery;

import java.io.Serializable;

import ru.pelraro.logic.content.AttachInformation;

/**
 * The pages of the attachment gallery, one an attachment.
 */
public class AttachPagerAdapter {

    /**
     * An attachment of the gallery, with where its thumbnail stood in the mail view (to grow the
     * page from) and whether it is the page the gallery opens on.
     */
    public static class AttachHolder implements Serializable {

        private static final long serialVersionUID = 1L;

        private final AttachInformation attach;
        private final AttachmentGalleryActivity.PreviewInfo previewInfo;
        private final boolean current;

        public AttachHolder(AttachInformation attach, AttachmentGalleryActivity.PreviewInfo previewInfo, boolean current) {
            this.attach = attach;
            this.previewInfo = previewInfo;
            this.current = current;
        }

        public AttachInformation getAttach() {
            return attach;
        }

        /**
         * Null when the attachment showed no thumbnail.
         */
        public AttachmentGalleryActivity.PreviewInfo getPreviewInfo() {
            return previewInfo;
        }

        public boolean isCurrent() {
            return current;
        }
    }
}
