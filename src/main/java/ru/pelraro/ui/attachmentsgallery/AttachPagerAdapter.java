package ru.pelraro.ui.attachmentsgallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.List;

import ru.pelraro.logic.content.AttachInformation;

/**
 * The pages of the attachment gallery, one an attachment: a picture's page or a file's page.
 */
public class AttachPagerAdapter extends FragmentStatePagerAdapter {

    private final List<AttachHolder> holders;
    private final Bundle pageArguments;

    /**
     * @param pageArguments what every page gets besides its attachment ("mail_id", "mail_account", "from")
     */
    public AttachPagerAdapter(FragmentManager fragmentManager, List<AttachHolder> holders, Bundle pageArguments) {
        super(fragmentManager);
        this.holders = holders;
        this.pageArguments = pageArguments;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle arguments = new Bundle(pageArguments);
        AttachHolder holder = holders.get(position);
        arguments.putSerializable("attach_holder", holder);
        AttachFragment page = AttachFragment.create(arguments);
        holder.fragment = page;
        return page;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object page = super.instantiateItem(container, position);
        holders.get(position).fragment = (AttachFragment) page;
        return page;
    }

    @Override
    public int getCount() {
        return holders.size();
    }

    /**
     * The page shown at the position, while it exists.
     */
    public AttachFragment getPage(int position) {
        return holders.get(position).fragment;
    }

    /**
     * An attachment of the gallery, with where its thumbnail stood in the mail view (to grow the
     * page from) and whether it is the page the gallery opens on.
     */
    public static class AttachHolder implements Serializable {

        private static final long serialVersionUID = 1L;

        private final AttachInformation attach;
        private final AttachmentGalleryActivity.PreviewInfo previewInfo;
        private final boolean current;
        private transient AttachFragment fragment;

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

        /**
         * The page of the attachment is gone.
         */
        public void clearFragment() {
            fragment = null;
        }
    }
}
