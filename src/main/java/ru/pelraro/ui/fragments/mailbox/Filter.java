/*
 * Defines the four mail list filters. Each one bundles a toolbar icon, a title string, an optional
 * empty-list string, a view binder and an optional search factory. getView builds the collapsed
 * selection view and getDropDownView builds a list row. Both pass this constant to the binder,
 * which reads its icon and title. getSearchFactory turns a folder into a MailboxSearch, and
 * getEmptyTextResId gives the text for an empty result. ALL supplies neither of those, so both
 * getters throw for it.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aol.mail.login.app.R;

import java.io.Serializable;

import ru.pelraro.config.strings.StringResolver;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.uikit.view.HighlightedTextView;

public enum Filter {
    /**
     * ALL uses the three-argument constructor, so it has no search factory and no empty text. Its
     * binder shows the folder title with the unread count instead of a filter subtitle.
     */
    ALL(R.drawable.ic_filter_spinner_all, R.string.filter_all, new AllFilterBinder()),
    UNREAD(R.drawable.ic_filter_spinner_unread, R.string.filter_unread, R.string.filter_no_messages_unread, new DefaultFilterBinder(), new UnreadFilterFactory()),
    FLAG(R.drawable.ic_filter_spinner_flag, R.string.filter_flagged, R.string.filter_no_messages_flagged, new DefaultFilterBinder(), new FlagFilterFactory()),
    WITH_ATTACHMENTS(R.drawable.ic_filter_spinner_attach, R.string.filter_with_attachments, R.string.filter_no_messages_with_attachments, new DefaultFilterBinder(), new WithAttachmentsFilterFactory());

    /**
     * Turns a folder into the search that lists only that filter's messages. Each factory below
     * sets the folder plus exactly one criterion.
     */
    public interface SearchFactory extends Serializable {
        MailboxSearch createSearch(MailBoxFolder folder);
    }

    @DrawableRes
    private final int mIconResId;
    @StringRes
    private final int mTitleResId;
    @StringRes
    private final int mEmptyTextResId;
    private final DefaultFilterBinder mFilterBinder;
    private final SearchFactory mSearchFactory;

    /**
     * The collapsed view for ALL uses the layout without a subtitle and fills in only the folder
     * name.
     */
    private static class AllFilterBinder extends DefaultFilterBinder {

        private static final long serialVersionUID = -7343388665980075251L;

        @Override
        protected View getView(Context context, LayoutInflater inflater, Filter filter, ViewGroup parent, MailBoxFolder folder) {
            View selectionView = inflater.inflate(R.layout.mail_list_filter_spinner, parent, false);
            TextView folderName = (TextView) selectionView.findViewById(R.id.folder_name);
            folderName.setText(getFolderTitle(context, folder));
            return selectionView;
        }

        /**
         * Adds the unread count only when it is positive. With 3 unread, the name and 3 go through
         * folder_title_with_counter; a count of 0 or below gives the bare folder name.
         */
        private String getFolderTitle(Context context, MailBoxFolder folder) {
            int counter = folder.getUnreadMessagesCount();
            if (counter > 0) {
               return context.getString(R.string.folder_title_with_counter, folder.getName(context), counter);
            } else {
                return folder.getName(context);
            }
        }
    }

    private static class UnreadFilterFactory implements SearchFactory {

        @Override
        public MailboxSearch createSearch(MailBoxFolder folder) {
            return new MailboxSearch.Builder()
                    .setFolder(folder)
                    .setUnread(true)
                    .build();
        }
    }

    private static class FlagFilterFactory implements SearchFactory {

        @Override
        public MailboxSearch createSearch(MailBoxFolder folder) {
            return new MailboxSearch.Builder()
                    .setFolder(folder)
                    .setFlagged(true)
                    .build();
        }
    }

    private static class WithAttachmentsFilterFactory implements SearchFactory {

        @Override
        public MailboxSearch createSearch(MailBoxFolder folder) {
            return new MailboxSearch.Builder()
                    .setFolder(folder)
                    .setWithAttachments()
                    .build();
        }
    }

    /**
     * The collapsed view for the other filters shows the folder name plus the filter title as a
     * subtitle. This class also builds the dropdown rows for every constant, ALL included, because
     * AllFilterBinder inherits getDropDownView2.
     */
    private static class DefaultFilterBinder implements Serializable {

        protected View getView(Context context, LayoutInflater inflater, Filter filter, ViewGroup parent, MailBoxFolder folder) {
            View selectionView = inflater.inflate(R.layout.mail_list_filter_spinner_with_subtitle, parent, false);
            ((TextView) selectionView.findViewById(R.id.folder_name)).setText(folder.getName(context));
            StringResolver.setText((TextView) selectionView.findViewById(R.id.filter_name), filter.getTitleResId());
            return selectionView;
        }

        /**
         * Reuses the recycled row when one is passed and inflates only when view is null, so a
         * recycled view must come from this same row layout. The selected flag drives both the
         * icon's selected state and the name highlighting.
         */
        private View getDropDownView2(LayoutInflater inflater, Filter filter, boolean selected, View view, ViewGroup parent) {
            final View dropDown = view == null
                    ? inflater.inflate(R.layout.mail_list_filter_spinner_item, parent, false)
                    : view;
            ImageView icon = (ImageView) dropDown.findViewById(R.id.filter_icon);
            icon.setImageResource(filter.getIconResId());
            icon.setSelected(selected);
            HighlightedTextView filterName = (HighlightedTextView) dropDown.findViewById(R.id.filter_name);
            StringResolver.setText(filterName, filter.getTitleResId());
            filterName.setHighlighted(selected);
            return dropDown;
        }

    }

    /**
     * Passes 0 for the empty text and null for the factory, which the getters below treat as
     * absent.
     */
    Filter(@DrawableRes int mIconResId, @StringRes int mTitleResId, DefaultFilterBinder filterBinder) {
        this(mIconResId, mTitleResId, 0, filterBinder, null);
    }

    Filter(@DrawableRes int mIconResId, @StringRes int mTitleResId, @StringRes int mEmptyTextResId, DefaultFilterBinder filterBinder, SearchFactory factory) {
        this.mIconResId = mIconResId;
        this.mTitleResId = mTitleResId;
        this.mEmptyTextResId = mEmptyTextResId;
        this.mFilterBinder = filterBinder;
        mSearchFactory = factory;
    }

    public View getView(Context context, LayoutInflater inflater, ViewGroup parent, MailBoxFolder folder) {
        return mFilterBinder.getView(context, inflater, this, parent, folder);
    }

    public View getDropDownView(LayoutInflater inflater, boolean selected, View view, ViewGroup parent) {
        return mFilterBinder.getDropDownView2(inflater, this, selected, view, parent);
    }

    public SearchFactory getSearchFactory() {
        // Only the five-argument constructor sets a factory, so for ALL this throws and callers
        // must not ask it for a search.
        if (mSearchFactory == null) {
            throw new UnsupportedOperationException("use another constructor with SearchFactory param");
        }
        return mSearchFactory;
    }

    public int getEmptyTextResId() {
        // A value of 0 or below means no empty text was given, as is the case for ALL.
        if (mEmptyTextResId <= 0) {
            throw new UnsupportedOperationException("use another constructor with EmptyTextResId param");
        }
        return mEmptyTextResId;
    }

    /**
     * Private, yet the nested binders can call it because they are members of this enum.
     */
    private int getTitleResId() {
        return mTitleResId;
    }

    @DrawableRes
    public int getIconResId() {
        return mIconResId;
    }
}
