/*
 * Runs the mailbox search screen. It has a search toolbar with a text field and a suggestion
 * drop-down, four tabs that choose which message field the text matches, and an expandable panel
 * of advanced filters for unread, flagged, attachments, folder, date range and transaction
 * category. Almost every input change leads into performSearch, which turns the text, the selected
 * tab and the filter fields into a MailboxSearch, saves queries with non-blank text as recent
 * searches and refreshes the result list. Data-manager work runs in FragmentAccessEvent subclasses
 * passed to executeEvent, and their handlers call back into the fragment. The query, the filters
 * and the UI flags survive recreation through onSaveInstanceState and restoreState, while a
 * mass-operations toolbar and analytics events follow the results and the selection.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.style.CharacterStyle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.Transformer;

import aol.mail.login.app.R;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.data.entities.RecentMailboxSearch;
import ru.pelraro.data.transport.HttpTransportComposite;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessListener;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ContactsCommand;
import ru.pelraro.logic.content.ContentPlaceholder;
import ru.pelraro.logic.content.CountEvent;
import ru.pelraro.logic.content.DataEvent;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.NoOpCompletionListener;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.CountBucket;
import ru.pelraro.logic.content.impl.SearchAnalyticBase;
import ru.pelraro.logic.folders.FolderManager;
import ru.pelraro.logic.folders.MailItemsBaseController;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.CustomSearchToolbar;
import ru.pelraro.ui.DrawerHost;
import ru.pelraro.ui.MainActivityHost;
import ru.pelraro.ui.MassOperationsToolBar;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.BaseListDialog;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.FolderAwareAdapter;
import ru.pelraro.ui.fragments.adapter.LettersSuggestionsAdapter;
import ru.pelraro.ui.fragments.adapter.PeopleSuggestionsAdapter;
import ru.pelraro.ui.fragments.adapter.RecentSuggestionsAdapter;
import ru.pelraro.ui.fragments.adapter.SuggestionsCompositeAdapter;
import ru.pelraro.ui.fragments.adapter.SuggestionsSectionAdapter;
import ru.pelraro.ui.fragments.adapter.holder.ItemHolder;
import ru.pelraro.ui.fragments.adapter.holder.content.ContentHolder;
import ru.pelraro.ui.fragments.view.AlphaProperty;
import ru.pelraro.ui.fragments.view.ExpandableViewGroup;
import ru.pelraro.ui.fragments.view.SlidingTabLayout;
import ru.pelraro.ui.fragments.view.quickactions.events.QuickActionEvent;
import ru.pelraro.ui.fragments.view.selection.MassOperationsState;
import ru.pelraro.ui.fragments.view.selection.SelectionPresenter;
import ru.pelraro.ui.fragments.view.selection.SelectionState;
import ru.pelraro.ui.fragments.view.selection.SelectionUpdate;
import ru.pelraro.uikit.dialog.DatePickerDialog;
import ru.pelraro.uikit.toolbar.ToolbarController;
import ru.pelraro.uikit.view.CheckableLinearLayout;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "SearchMailsFragment")
public class SearchMailsFragment extends MailsAbstractFragment
        implements MailItemsBaseController.FolderContentListener, MailboxViewFragment, ExpandableViewGroup.ExpandListener,
        SlidingTabLayout.TabSelectionListener, DatePickerDialog.DatePickListener {
    private static final Log log = Log.getLog(SearchMailsFragment.class);

    /**
     * Starts as a text search with empty text, so the field is non-null before any state is
     * restored. restoreState can set it back to null when the bundle has no query, which is why
     * several readers null-check it.
     */
    private MailboxSearch searchQuery = MailboxSearch.createSearchForText("");
    /**
     * Filled only by onSuggestionsLoaded. Both this list and recentSearches stay null until the
     * suggestion event delivers, or for good when the profile lacks SEARCH_SUGGESTS.
     */
    private List<SearchSuggestion> searchSuggestions;
    private List<RecentMailboxSearch> recentSearches;
    private View rootView;
    private SlidingTabLayout tabs;
    private View tabsLayout;
    private CheckableLinearLayout folderLayout;
    private CheckableLinearLayout categoryLayout;
    private CheckableLinearLayout dateLayout;
    private TextView folderTextView;
    private TextView dateTextView;
    private TextView categoryTextView;
    private CheckBox unreadCheckBox;
    private CheckBox flaggedCheckBox;
    private CheckBox attachmentsCheckBox;
    private ExpandableViewGroup advancedSearchView;
    private ImageButton advancedSearchButton;
    /**
     * Set by the first global layout pass after onResume. updateToolbarState changes toolbar icons
     * only once this is true, so edit-mode changes made before that leave the toolbar icons
     * unchanged.
     */
    private boolean toolbarInitialized;
    private SearchTypeTabAdapter searchTypeAdapter;
    private MailBoxFolder selectedFolder;
    private MailItemTransactionCategory selectedCategory;
    private View folderCancelButtonView;
    private View dateCancelButtonView;
    private View categoryCancelButtonView;
    private SnackbarUpdater snackbarUpdater;
    /**
     * Holds the last requested darken state, not the animator's progress. setDarkenEnabled
     * compares against it, so asking twice for the same state starts no second animation.
     */
    private boolean darkenEnabled;
    private RecyclerView.OnItemTouchListener darkenTouchListener;
    private ObjectAnimator darkenAnimator;
    /**
     * Makes sure the animated close in closeSearchView starts at most once, even if back and the
     * navigation button both lead there.
     */
    private boolean closingStarted;
    /**
     * True only when the fragment was freshly created with use_open_animation set. The field is
     * not saved, so after recreation it stays false and the screen closes without the toolbar
     * animation. onBackPressed also clears it after an orientation change.
     */
    private boolean useOpenAnimation;
    /**
     * beginDate and endDate form one range and must be both set or both null; updateDateFilter
     * throws for a half-set range, and hasAdvancedFilters counts the range only when both ends
     * exist.
     */
    private Date beginDate;
    private Date endDate;
    private SelectionPresenter selectionPresenter;
    private MassOperationsToolBar massOperationsToolBar;
    private MassOperationsState massOperationsState;
    private CustomSearchToolbar toolbar;
    /**
     * One instance is shared by the unread, flagged and attachments check boxes, so toggling any
     * of them reruns the search.
     */
    private final SearchCheckListener checkListener = new SearchCheckListener();
    /**
     * Remembers the last query reported as a search start, so the same search is not reported
     * twice in a row.
     */
    private final SearchStartAnalytics searchAnalytics = new SearchStartAnalytics();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Arguments are read only on a first creation. When a saved state exists, useOpenAnimation
        // keeps its default false.
        if (getArguments() != null && savedInstanceState == null) {
            useOpenAnimation = getArguments().getBoolean("use_open_animation", false);
        }
        // Zero resource ids replace the activity's pending transition with none, which leaves the
        // toolbar animation as the only opening effect.
        if (useOpenAnimation) {
            getActivity().overridePendingTransition(0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        toolbar = (CustomSearchToolbar) rootView.findViewById(R.id.toolbar);
        // The views must be found before setupFilterVisibility and restoreState read them.
        // initSlidingTabs must also run before restoreState, because restoring selects a tab
        // through searchTypeAdapter.
        findAdvancedSearchViews();
        setupFilterVisibility();
        getSearchToolbar().inflateMenu(R.menu.mails_search);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        initSlidingTabs();

        snackbarUpdater = new SnackbarUpdater((ViewGroup) rootView.findViewById(R.id.coordinator_layout), inflater, getContext());

        // With no saved state, the fragment arguments serve as the state bundle. A caller can
        // therefore open the screen with a prepared query, tab, folder or dates under the same
        // extra_ keys that onSaveInstanceState writes.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        // Listeners are attached only after restoreState. Setting the check boxes while restoring
        // therefore does not fire SearchCheckListener and start a search before the list has been
        // set up.
        setupAdvancedSearchListeners();
        setupSearchInput();
        requestSearchSuggestions();
        setupList();
        // Created here because updateSelection calls it every time the mass-operations bar is
        // refreshed.
        selectionPresenter = new SelectionPresenter(getContext(), null);
        if (rootView != null) {
            initMassOperations(rootView);
        }
        return rootView;
    }

    private void findAdvancedSearchViews() {
        advancedSearchButton = (ImageButton) rootView.findViewById(R.id.advanced_search);
        advancedSearchView = (ExpandableViewGroup) rootView.findViewById(R.id.advanced_search_view);
        unreadCheckBox = (CheckBox) rootView.findViewById(R.id.unread);
        flaggedCheckBox = (CheckBox) rootView.findViewById(R.id.flagged);
        attachmentsCheckBox = (CheckBox) rootView.findViewById(R.id.with_attachments);
        folderTextView = (TextView) rootView.findViewById(R.id.folder);
        folderLayout = (CheckableLinearLayout) rootView.findViewById(R.id.folder_layout);
        folderCancelButtonView = rootView.findViewById(R.id.folder_cancel);
        dateLayout = (CheckableLinearLayout) rootView.findViewById(R.id.date_layout);
        dateTextView = (TextView) rootView.findViewById(R.id.date);
        dateCancelButtonView = rootView.findViewById(R.id.date_cancel);
        findCategoryViews();
    }

    private void findCategoryViews() {
        categoryTextView = (TextView) rootView.findViewById(R.id.transaction_category_field);
        categoryLayout = (CheckableLinearLayout) rootView.findViewById(R.id.transaction_category_layout);
        categoryCancelButtonView = rootView.findViewById(R.id.transaction_category_cancel);
    }

    private void setupAdvancedSearchListeners() {
        advancedSearchButton.setOnClickListener(new AdvancedToggleListener());
        advancedSearchView.addExpandListener(this);
        unreadCheckBox.setOnCheckedChangeListener(checkListener);
        flaggedCheckBox.setOnCheckedChangeListener(checkListener);
        attachmentsCheckBox.setOnCheckedChangeListener(checkListener);
        folderLayout.setOnClickListener(new FolderClickListener());
        folderCancelButtonView.setOnClickListener(new ClearFolderClickListener());
        dateLayout.setOnClickListener(new DatePickerClickListener());
        dateCancelButtonView.setOnClickListener(new ClearDatesClickListener());
        setupCategoryListeners();
    }

    private void setupCategoryListeners() {
        categoryLayout.setOnClickListener(new CategoryClickListener());
        categoryCancelButtonView.setOnClickListener(new ClearCategoryClickListener());
    }

    /**
     * Makes the advanced panel clickable, so taps on its empty areas are taken by the panel and do
     * not reach the list beneath it. The attachments row is hidden when the current profile does
     * not support SEARCH_WITH_ATTACHMENTS; otherwise it keeps the visibility set in the layout.
     */
    private void setupFilterVisibility() {
        advancedSearchView.setClickable(true);
        boolean attachmentsAvailable = Locator.from(getActivity()).locate(CommonDataManager.class).getCurrentProfile()
                .isFeatureSupported(ContactsCommand.SEARCH_WITH_ATTACHMENTS);
        setupCategoryVisibility();
        if (!attachmentsAvailable) {
            rootView.findViewById(R.id.with_attachments_parent).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the category container only when two things hold: the configured transport strategies
     * include the MESSAGES_SEARCH name, and the profile supports TRANSACTION_CATEGORIES. Otherwise
     * the container keeps whatever visibility the layout gives it.
     */
    private void setupCategoryVisibility() {
        boolean isCategoryAvailable = Locator.from(getActivity()).locate(CommonDataManager.class).getCurrentProfile()
                .isFeatureSupported(ContactsCommand.TRANSACTION_CATEGORIES);
        ConfigurationLocator locator = Locator.from(getContext()).locate(ConfigurationLocator.class);
        if (locator.getConfiguration().getTransportStrategies().contains(HttpTransportComposite.ResolveTransportStrategy.MESSAGES_SEARCH.name()) &&
                isCategoryAvailable) {
            rootView.findViewById(R.id.transaction_category_container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The bar is looked up by id and can be missing from the layout. In that case
     * massOperationsState stays null, and both updateSelection and hideMassOperationsBar do
     * nothing.
     */
    private void initMassOperations(View view) {
        massOperationsToolBar = (MassOperationsToolBar) view.findViewById(R.id.search_mass_operations_toolbar);
        if (massOperationsToolBar != null) {
            massOperationsState = new MassOperationsState(massOperationsToolBar);
            massOperationsToolBar.setListener(new MassOperationsToolbarListener());
        }
    }

    /**
     * Applies a selection state to the bar through the presenter, then registers the state with
     * the activity's toolbar controller. The bar is shown only while the state reports that it is
     * not active.
     */
    private void updateSelection(SelectionState state) {
        if (massOperationsToolBar != null && massOperationsState != null) {
            selectionPresenter.apply(massOperationsToolBar, state);
            ToolbarController activityHost = getMainActivityHost();
            if (activityHost != null) {
                activityHost.attach(massOperationsState);
            }
            if (!massOperationsState.isActive()) {
                massOperationsToolBar.show();
            }
        }
    }

    /**
     * Handles the mass-operations bar buttons. Mark-read, select-all and addition also send
     * MetaThreadToolbar_Action, but only while the fragment is attached: a detached fragment gets
     * a fresh AnalyticsContext, and the check below drops the event.
     */
    private class MassOperationsToolbarListener implements MassOperationsToolBar.Listener {
        @Override
        @Analytics
        public void onMarkReadClick() {
            executeEvent(new MarkAllReadMailsEvent(SearchMailsFragment.this));
            ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();

            Map<String, String> params = new LinkedHashMap<>();
            params.put("action", "markread");
            params.put("unread", String.valueOf(hasUnreadItems()));
            params.put("screen", String.valueOf(getScreen()));

            // CountBucket maps a count to a bucket value and can ask for the event to be skipped.
            // The event is sent only when the fragment is attached and the bucket does not ask to
            // skip it.
            CountBucket countBucket = new CountBucket();
            params.put("CountBucket", String.valueOf(countBucket.getBucket(getUnreadMessagesCount())));

            boolean skipEvent = countBucket.shouldSkipEvent();
            if (!(context instanceof AnalyticsContext) && !skipEvent) {
                AnalyticsTracker.from(context).trackEvent("MetaThreadToolbar_Action", params);
            }
        }

        @Override
        public void onDeleteClick() {
            showDeleteDialog();
        }

        @Override
        public void onCloseClick() {
            exitEditMode();
        }

        @Override
        @Analytics
        public void onSelectAllClick() {
            // Works as a toggle: when any item is selected the tap clears the whole selection, and
            // when none is selected it selects all.
            if (getAdapter().hasSelectedItems()) {
                getAdapter().unselectAll();
            } else {
                getAdapter().selectAll();
            }

            ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("action", "selectall");
            params.put("unread", String.valueOf(hasUnreadItems()));
            params.put("screen", String.valueOf(getScreen()));

            CountBucket countBucket = new CountBucket();
            // Unlike mark-read, the bucket here is built from the total number of items in the
            // adapter, not from the selection.
            params.put("CountBucket", String.valueOf(countBucket.getBucket(getAvailableMessagesCount())));

            boolean skipEvent = countBucket.shouldSkipEvent();
            if (!(context instanceof AnalyticsContext) && !skipEvent) {
                AnalyticsTracker.from(context).trackEvent("MetaThreadToolbar_Action", params);
            }
        }

        @Override
        @Analytics
        public void onAdditionClick() {
            ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("action", "addition");
            params.put("unread", String.valueOf(hasUnreadItems()));
            params.put("screen", String.valueOf(getScreen()));

            if (!(context instanceof AnalyticsContext)) {
                AnalyticsTracker.from(context).trackEvent("MetaThreadToolbar_Action", params);
            }
        }

        /**
         * Returns 0 before an adapter exists, so bucketing still gets a number.
         */
        @Keep
        private Integer getAvailableMessagesCount() {
            BaseMailMessagesAdapter adapter = getAdapter();
            return adapter != null ? adapter.getItemCount() : 0;
        }

        /**
         * Returns the number of selected ids, whether or not those items are unread.
         */
        @Keep
        private Integer getUnreadMessagesCount() {
            return getSelectedIds().size();
        }

        @Override
        public void onMoveClick() {

        }

        @Override
        public void onSpamClick() {

        }

        @Override
        public void onMarkClick() {

        }

        @Override
        public void onMoreClick() {

        }
    }

    /**
     * The bar is shown or refreshed only when the configuration enables mass operations and the
     * result list has at least one item. In every other case it is hidden and its state reset.
     * hasUnread is passed into the SelectionUpdate build together with the current edit mode.
     */
    private void updateMassOperationsBar(boolean hasItems, boolean hasUnread) {
        if (isMassOperationsAllowed() && hasItems) {
            updateSelection(new SelectionUpdate()
                    .setEditMode(isInEditMode())
                    .build(getAppConfiguration(), hasUnread)
            );
        } else {
            hideMassOperationsBar();
        }
    }

    /**
     * Undoes updateSelection: hides the bar, resets its state and detaches that state from the
     * activity's toolbar controller.
     */
    private void hideMassOperationsBar() {
        if (massOperationsToolBar != null && massOperationsState != null) {
            massOperationsToolBar.hide();
            massOperationsState.reset();
            ToolbarController activityHost = getMainActivityHost();
            if (activityHost != null) {
                activityHost.detach(massOperationsState);
            }
        }
    }

    private boolean isMassOperationsAllowed() {
        return getAppConfiguration().isMassOperationsEnabled();
    }

    private Configuration getAppConfiguration() {
        return ConfigurationLocator.from(getContext()).getConfiguration();
    }

    /**
     * Casts the host activity to MainActivityHost, so any activity hosting this fragment must
     * implement it. Returns null once the fragment has no activity.
     */
    @Nullable
    private ToolbarController getMainActivityHost() {
        return getActivity() != null ? ((MainActivityHost) getActivity()).getToolbarController() : null;
    }

    private void setAdvancedSearchExpanded(boolean expanded) {
        if (expanded) {
            advancedSearchView.expand();
        } else {
            advancedSearchView.collapse();
        }
    }

    CustomSearchToolbar getSearchToolbar() {
        return toolbar;
    }

    /**
     * Reads the bundle in two layers. First come the single extras. Then, when a query is present,
     * its own unread, flagged, attachments, folder, dates and category overwrite them, so the
     * query wins wherever both exist. The tab is selected before the text is recovered, so the
     * right factory extracts it. Called from onCreateView, with the arguments when there is no
     * saved state, and again from onViewCreated when a saved state exists.
     */
    private void restoreState(Bundle savedInstanceState) {
        selectedCategory = (MailItemTransactionCategory) savedInstanceState.getSerializable("extra_selected_category");
        selectedFolder = (MailBoxFolder) savedInstanceState.getSerializable("extra_selected_folder");
        beginDate = (Date) savedInstanceState.getSerializable("extra_begin_date");
        endDate = (Date) savedInstanceState.getSerializable("extra_end_date");
        String searchTypeTag = savedInstanceState.getString("extra_search_type", SearchType.TEXT.toString());
        // binarySearch works on the enum array because enums compare by ordinal and values() is in
        // ordinal order, so the result equals the ordinal; for example "FROM" gives 1. A tag that
        // is not a constant name makes valueOf throw.
        int tabIndex = Arrays.binarySearch(SearchType.values(), SearchType.valueOf(searchTypeTag));
        searchTypeAdapter.onTabSelected(tabIndex);
        searchQuery = (MailboxSearch) savedInstanceState.getSerializable("extra_search_query");
        if (savedInstanceState.getBoolean("extra_advanced_search_visible")) {
            advancedSearchView.expandImmediately();
        }
        // Seeding the analytics with the restored query means a later updateSearch with an equal
        // query reports no new search start.
        searchAnalytics.setSearchQuery(searchQuery);
        if (searchQuery != null) {
            String actionBarText = savedInstanceState.getString("extra_action_bar_text");
            // When no toolbar text was saved, the text is taken from the query through the
            // selected tab's factory, for example getFrom() on the FROM tab.
            if (actionBarText == null) {
                actionBarText = getSearchFactory().extractSearchString(searchQuery);
            }
            getSearchInput().setText(actionBarText);
            // The query's Boolean getters can return null, which is shown as unchecked.
            unreadCheckBox.setChecked(searchQuery.getUnread() == null ? false : searchQuery.getUnread());
            flaggedCheckBox.setChecked(searchQuery.getFlagged() == null ? false : searchQuery.getFlagged());
            attachmentsCheckBox.setChecked(searchQuery.getWithAttachments() == null ? false : searchQuery.getWithAttachments());
            selectedFolder = searchQuery.getMailBoxFolder();
            beginDate = searchQuery.getBeginDate() == null ? null : searchQuery.getBeginDate().getDate();
            endDate = searchQuery.getEndDate() == null ? null : searchQuery.getEndDate().getDate();
            selectedCategory = searchQuery.getTransactionCategory();
            updateFolderFilter();
            updateDateFilter();
            updateAdvancedButton();
            updateCategoryFilter();
        }
    }

    /**
     * Both dates null shows the empty-field text, hides the clear button and unchecks the row.
     * Both set shows one date or a range, with the year included when either end falls outside the
     * current year. For example, December 30 of last year to January 2 gives two SHORT-format
     * dates with years, while two dates in this year are formatted by DateUtils.
     */
    private void updateDateFilter() {
        if (beginDate == null && endDate == null) {
            dateTextView.setText(R.string.advanced_search_empty_field);
            dateCancelButtonView.setVisibility(View.INVISIBLE);
            dateLayout.setChecked(false);
        } else if (beginDate != null && endDate != null) {
            Date now = new Date();
            // Date.getYear returns the year minus 1900. Only equality is tested here, so the
            // offset does not matter.
            boolean needFullDate = beginDate.getYear() != now.getYear() || endDate.getYear() != now.getYear();
            // Equal ends, such as a single picked day, show one label and not a range of a date to
            // itself.
            if (beginDate.equals(endDate)) {
                dateTextView.setText(formatDateLabel(beginDate, needFullDate));
            } else {
                dateTextView.setText(formatDateLabel(beginDate, needFullDate) + " - " + formatDateLabel(endDate,
                        needFullDate));
            }
            dateLayout.setChecked(true);
            dateCancelButtonView.setVisibility(View.VISIBLE);
        } else {
            // Exactly one date set is treated as an invalid state. Callers must set or clear both
            // dates together, as ClearDatesClickListener does.
            throw new IllegalStateException("please use only interval");
        }
    }

    /**
     * The button's selected state shows whether any advanced filter is active, as decided by
     * hasAdvancedFilters.
     */
    private void updateAdvancedButton() {
        advancedSearchButton.setSelected(hasAdvancedFilters());
    }

    private String formatDateLabel(Date date, boolean needFullDate) {
        if (needFullDate) {
            return SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(date);
        } else {
            return DateUtils.formatDateRange(getActivity(), date.getTime(), date.getTime(), DateUtils.FORMAT_SHOW_DATE);
        }
    }

    private void updateFolderFilter() {
        if (selectedFolder == null) {
            folderTextView.setText(R.string.advanced_search_empty_field);
        } else {
            folderTextView.setText(selectedFolder.getName(getActivity()));
        }
        folderCancelButtonView.setVisibility(selectedFolder == null ? View.INVISIBLE : View.VISIBLE);
        folderLayout.setChecked(selectedFolder != null);
    }

    /**
     * When the chosen category has no TransactionInfo, the label keeps its earlier text, while the
     * clear button and the checked row still mark the filter as set.
     */
    private void updateCategoryFilter() {
        if (selectedCategory == null) {
            categoryTextView.setText(R.string.advanced_search_empty_field);
        } else {
            final MailItemTransactionCategory.TransactionInfo transactionInfo = selectedCategory.getTransactionInfo();
            if (transactionInfo != null) {
                categoryTextView.setText(transactionInfo.getTitle());
            }
        }
        categoryCancelButtonView.setVisibility(selectedCategory == null ? View.INVISIBLE : View.VISIBLE);
        categoryLayout.setChecked(selectedCategory != null);
    }

    /**
     * This and getFolderArgument read the fragment arguments directly, so arguments must have been
     * supplied. The index defaults to 0.
     */
    private int getFolderFilterIndex() {
        return getArguments().getInt("extra_folder_filter_index", 0);
    }

    private MailBoxFolder getFolderArgument() {
        return (MailBoxFolder) getArguments().getSerializable("extra_folder");
    }

    /**
     * Tab selection calls back into onSearchTypeSelected. NoColorTabStyle returns 0 for the
     * divider and indicator colors, and as an ARGB value 0 is fully transparent.
     */
    private void initSlidingTabs() {
        tabs = (SlidingTabLayout) rootView.findViewById(R.id.tabs);
        tabsLayout = rootView.findViewById(R.id.tabs_layout);
        searchTypeAdapter = new SearchTypeTabAdapter();
        tabs.setCustomTabView(R.layout.tab_item, android.support.v4.R.id.text);
        tabs.setTabStyleProvider(new NoColorTabStyle());
        tabs.setAdapter(searchTypeAdapter);
        tabs.setTabSelectionListener(this);
    }

    /**
     * Runs after onCreateView. A saved state is restored a second time here with the check
     * listener already attached, so a check box whose state changes on this pass fires a search.
     * Pull-to-refresh is turned off and the search runs once. On a fresh start the list is dimmed
     * when the query has no text. An empty TEXT-tab field with no filters gives "" and dims the
     * list, while any filter makes TextSearchFactory use "*", which leaves the list undimmed.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        SwipeRefreshLayout refreshLayout = getRefreshLayout();
        refreshLayout.setEnabled(false);
        performSearch();
        if (savedInstanceState != null) {
            setDarkenEnabled(savedInstanceState.getBoolean("extra_screen_darken"));
        } else {
            setDarkenEnabled(searchQuery == null || TextUtils.isEmpty(searchQuery.getSearchText()));
        }
    }

    /**
     * Reports a result click, with the current query's tab and filters, only when a query exists.
     */
    @Override
    public void onMailItemClick(ItemHolder<ContentHolder, ? extends MailItem<?>> letterHolder) {
        super.onMailItemClick(letterHolder);
        if (searchQuery != null) {
            new SearchResultClickAnalytics(searchQuery).trackResultClick(getContext());
        }
    }

    /**
     * Adds the height of the tab strip, so offsets measured from the header include the tabs under
     * the toolbar.
     */
    @Override
    protected int getHeaderOffset() {
        return super.getHeaderOffset() + tabsLayout.getHeight();
    }

    /**
     * Asks for suggestions and recent searches only when the profile supports SEARCH_SUGGESTS.
     * Otherwise both lists stay null and no drop-down adapter is installed.
     */
    void requestSearchSuggestions() {
        if (getDataManager().getCurrentProfile().isFeatureSupported(ContactsCommand.SEARCH_SUGGESTS)) {
            executeEvent(new GetSearchSuggestsEvent(this));
        }
    }

    /**
     * Loads the search history through the data manager, with this event as the callback source.
     * The handler passes the loaded lists to the fragment it was given. An empty result leaves any
     * earlier suggestions in place.
     */
    private static class GetSearchSuggestsEvent extends FragmentAccessEvent<SearchMailsFragment, DataManager.SearchResultCallback> {

        private static final long serialVersionUID = -1431840742473088222L;

        protected GetSearchSuggestsEvent(SearchMailsFragment target) {
            super(target);
        }

        @Override
        @NonNull
        protected DataManager.SearchResultCallback getCallHandler(@NonNull final SearchMailsFragment fragment) {
            return new DataManager.SearchResultCallback() {
                @Override
                public void onLoaded(@NonNull List<SearchSuggestion> suggestions, @NonNull List<RecentMailboxSearch> recents) {
                    fragment.onSuggestionsLoaded(suggestions, recents);

                }

                @Override
                public void onEmpty() {

                }
            };
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            getDataManagerOrThrow().loadSearchHistory(accessCallBackHolder, this);
        }
    }

    /**
     * The lists are stored even when the fragment has no activity, but the drop-down adapter is
     * built only while an activity is present.
     */
    private void onSuggestionsLoaded(@NonNull List<SearchSuggestion> suggestions, @NonNull List<RecentMailboxSearch> recents) {
        searchSuggestions = suggestions;
        recentSearches = recents;
        if (getActivity() != null) {
            setupSuggestionsAdapter();
        }
    }

    /**
     * While the search toolbar is open the superclass builds the menu. Otherwise mails_search is
     * inflated directly, the same menu that onCreateView put on the toolbar.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        if (getSearchToolbar().isOpened()) {
            super.onCreateOptionsMenu(menu, menuInflater);
        } else {
            menuInflater.inflate(R.menu.mails_search, menu);
        }
    }

    @Override
    public String getSelectedLabel(int size, int count) {
        return getString(R.string.selected, count);
    }

    @Override
    protected void onFolderChanged(MailBoxFolder folder) {
        showFolderTitle(getString(R.string.mapp_search_letters));
    }

    @Override
    public boolean isAccountSyncEnabled() {
        return getDataManager().isSettingsAvailable();
    }

    /**
     * Home acts in two ways. In edit mode the superclass handles it, and once nothing is left
     * selected the icon goes back to search. Outside edit mode it reruns the search. Home is
     * always reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (isInEditMode()) {
                super.onOptionsItemSelected(item);
                if (!getAdapter().hasSelectedItems()) {
                    getSearchToolbar().setNavigationIcon(R.drawable.ic_action_search);
                }
            } else {
                performSearch();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Wires focus, suggestion taps, plain taps and text edits so that each dims the list, and
     * wires the keyboard search action to run the search.
     */
    private void setupSearchInput() {
        getSearchInput().setSelectAllOnFocus(false);
        getSearchInput().setOnFocusChangeListener(new FocusChangeListener());
        getSearchInput().setOnItemClickListener(new SuggestionClickListener());
        getSearchInput().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDarkenEnabled(true);
            }
        });
        addSearchTextWatcher();
        getSearchInput().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Fires on the IME search action or on any key-down event sent here, such as Enter
                // on a hardware keyboard. The bar is refreshed from the new results. A search
                // start is reported only while the advanced panel is collapsed; with the panel
                // open, the report is made when AdvancedToggleListener closes it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    performSearch();
                    boolean enable = getAdapter().getItemCount() > 0;
                    updateMassOperationsBar(enable, hasUnreadItems());
                    if (!isAdvancedVisible()) {
                        searchAnalytics.updateSearch(getContext(), searchQuery);
                    }
                    getSearchInput().dismissDropDown();
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
        // With an empty field, the field takes focus with the caret at 0, and the window asks for
        // the soft keyboard to be shown.
        if (getSearchInput().getText().length() == 0) {
            getSearchInput().requestFocus();
            getSearchInput().setSelection(0);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
     */
    private void hideKeyboard() {
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(getSearchInput().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Every edit dims the list and strips character styling from the whole text, including edits
     * made in code such as restoreState's setText.
     */
    private void addSearchTextWatcher() {
        getSearchInput().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setDarkenEnabled(true);
                clearSpans(s);
            }
        });
    }

    /**
     * Collects every CharacterStyle span from position 0 to the end and removes each one, so the
     * field keeps only plain text whatever styling an edit brought in.
     */
    private void clearSpans(Spannable s) {
        CharacterStyle[] spans = s.getSpans(0, s.length(), CharacterStyle.class);

        for (CharacterStyle span : spans) {
            s.removeSpan(span);
        }
    }

    /**
     * Dims the result list by animating its alpha from 1 to 0.4, or back to 1 on reverse. Only a
     * change of state does anything. A new listener is added on each toggle and removes itself
     * when the animation ends or is cancelled, so listeners do not pile up. While the list is
     * dimmed, item touches are intercepted and pull-to-refresh is off.
     */
    public void setDarkenEnabled(boolean enabled) {
        if (darkenEnabled != enabled) {
            darkenEnabled = enabled;
            ObjectAnimator animator = getDarkenAnimator();
            if (enabled) {
                log.d("Darken enabled");
                animator.addListener(new DarkenInListener());
                animator.start();
            } else {
                log.d("Darken disabled");
                animator.addListener(new DarkenOutListener());
                animator.reverse();
            }
        }
    }

    /**
     * Created lazily because the recycler view and resources exist only after the view is built.
     * One animator serves both directions: start dims and reverse undims. Its duration is the
     * platform's short animation time.
     */
    private ObjectAnimator getDarkenAnimator() {
        if (darkenAnimator == null) {
            darkenAnimator = ObjectAnimator.ofFloat(getRecyclerView(), new AlphaProperty(), 1F, 0.4F);
            int animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
            darkenAnimator.setDuration(animationDuration);
        }
        return darkenAnimator;
    }

    /**
     * A single instance is kept, so the removals in DarkenOutListener and in the listener itself
     * take out the same object that was added.
     */
    private RecyclerView.OnItemTouchListener getDarkenTouchListener() {
        if (darkenTouchListener == null) {
            darkenTouchListener = new DarkenTouchDismissListener();
        }
        return darkenTouchListener;
    }

    /**
     * Intercepts the first touch on the dimmed list. It undims the list, collapses the advanced
     * panel, hides the keyboard and removes itself. Returning true claims the gesture, so that
     * touch never reaches a list item.
     */
    private class DarkenTouchDismissListener extends RecyclerView.SimpleOnItemTouchListener {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            setDarkenEnabled(false);
            setAdvancedSearchExpanded(false);
            hideKeyboard();
            getRecyclerView().removeOnItemTouchListener(this);
            return true;
        }
    }

    /**
     * Base for the darken listeners. Each removes itself on end or cancel, because
     * setDarkenEnabled adds a fresh listener on every toggle.
     */
    private static class DarkenAnimatorListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            animation.removeListener(this);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animation.removeListener(this);
        }
    }

    /**
     * When dimming starts, the list gets a white background, touch blocking and the darken tag,
     * and pull-to-refresh is switched off.
     */
    private class DarkenInListener extends DarkenAnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            getRecyclerView().setBackgroundColor(Color.WHITE);
            getRecyclerView().addOnItemTouchListener(getDarkenTouchListener());
            getRecyclerView().setTag(R.id.tag_darken_screen_enabled, true);
            getRefreshLayout().setEnabled(false);
        }
    }

    /**
     * The tag is cleared as soon as undimming starts, but the background, touch blocking and
     * pull-to-refresh are restored only at the end, so the list stays blocked until it is fully
     * undimmed.
     */
    private class DarkenOutListener extends DarkenAnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            getRecyclerView().setTag(R.id.tag_darken_screen_enabled, false);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            getRecyclerView().setBackgroundColor(Color.TRANSPARENT);
            getRecyclerView().removeOnItemTouchListener(getDarkenTouchListener());
            getRefreshLayout().setEnabled(true);
        }
    }

    /**
     * A people suggestion switches to the FROM tab. A recent search switches to the tab it was
     * made on and is reported as a recent action. The search then reruns on the field text, which
     * AutoCompleteTextView has already replaced with the chosen item before calling this listener.
     */
    private class SuggestionClickListener implements AdapterView.OnItemClickListener {
        @Override
        @Analytics
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getItemAtPosition(position) instanceof SearchSuggestion) {
                // Same ordinal lookup as in restoreState; FROM gives tab index 1.
                int tabIndex = Arrays.binarySearch(SearchType.values(), SearchType.FROM);
                searchTypeAdapter.onTabSelected(tabIndex);
            } else if (parent.getItemAtPosition(position) instanceof RecentMailboxSearch) {
                RecentMailboxSearch suggestion = (RecentMailboxSearch) parent.getItemAtPosition(position);
                int tabIndex = Arrays.binarySearch(SearchType.values(), suggestion.getSearchType());
                searchTypeAdapter.onTabSelected(tabIndex);
                trackRecentAction();
            }
            performSearch();
            searchAnalytics.updateSearch(getContext(), searchQuery);
            updateMassOperationsBar(getAdapter().getItemCount() > 0, hasUnreadItems());
            hideKeyboard();

            ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("Event", "Suggest_tap");
            params.put("Type", String.valueOf(getCurrentType()));

            if (!(context instanceof AnalyticsContext)) {
                AnalyticsTracker.from(context).trackEvent("Search_Event", params);
            }
        }
    }

    /**
     * Sends Search_Recent_View with no parameters each time the recents drop-down opens, but only
     * while the fragment is attached.
     */
    @Analytics
    private void trackRecentView() {
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();

        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("Search_Recent_View", params);
        }
    }

    @Analytics
    private void trackRecentAction() {
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();

        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("Search_Recent_Action", params);
        }
    }

    /**
     * Toolbar setup waits for the first global layout, when sizes are known for the open animation
     * that starts from getLeftOffset. The layout listener sets the title, folder filter,
     * navigation icon and its three animation and navigation listeners, applies edit mode, fades
     * the tabs in and unregisters itself. toolbarInitialized makes that setup run once per
     * fragment instance.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isMassOperationsAllowed()) {
            sendAnalyticToolbarShown();
        }
        final CustomSearchToolbar searchToolbar = getSearchToolbar();
        searchToolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!toolbarInitialized) {
                    toolbarInitialized = true;
                    CustomSearchToolbar toolbar = getSearchToolbar();
                    toolbar.setTitle("");
                    toolbar.setFolderFilter(getFolderArgument(), getFolderFilterIndex());
                    toolbar.setNavigationDrawable(getNavigationIcon());
                    toolbar.setCloseAnimationListener(closeListener);
                    toolbar.setSearchNavigationListener(searchClickListener);
                    toolbar.setOpenAnimationListener(openAnimationListener);
                    toolbar.startOpenAnimation(useOpenAnimation, getLeftOffset());
                    toolbar.setEditMode(isInEditMode());
                    animateToolbarIn();
                    searchToolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Returns -1 when the launching intent carries no offset.
     */
    private int getLeftOffset() {
        return getActivity().getIntent().getIntExtra("extra_search_view_left_offset", -1);
    }

    /**
     * The tabs fade in over the toolbar's open duration, so both finish together.
     */
    private void animateToolbarIn() {
        tabsLayout.setAlpha(0f);
        tabsLayout.animate()
                .alpha(1)
                .setDuration(getSearchToolbar().getOpenDuration())
                .start();
    }

    @Keep
    @Analytics
    private void sendAnalyticToolbarShown() {
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("unread", String.valueOf(hasUnreadItems()));
        params.put("screen", String.valueOf(getScreen()));

        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("MetaThreadToolbar_View", params);
        }
    }

    /**
     * Navigation tap on the search toolbar. In edit mode it only clears the selection; otherwise
     * it ends in closeSearchView and hides the keyboard.
     */
    private final View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isInEditMode()) {
                getAdapter().unselectAll();
            } else {
                if (advancedSearchView.isExpanded()) {
                    advancedSearchView.collapse();
                    // close the screen once the advanced search panel is fully collapsed
                    advancedSearchView.addExpandListener(expandListener);
                } else {
                    closeSearchView();
                }
                hideKeyboard();
            }
        }
    };

    private ExpandableViewGroup.ExpandListener expandListener = new ExpandableViewGroup.ExpandListener() {
        @Override
        public void onExpansionChanged(float progress) {
            // Progress runs from 0, collapsed, to 1, expanded, as onExpansionChanged shows;
            // exactly 0F means the collapse has finished.
            if (progress == 0F) {
                closeSearchView();
            }
        }
    };

    /**
     * Back works in steps. An open advanced panel collapses first, then edit mode is left, and
     * only after that does the screen close. Every path reports back as handled.
     */
    @Override
    public boolean onBackPressed() {
        if (isAdvancedVisible()) {
            setAdvancedSearchExpanded(false);
            return true;
        }
        int currentOrientation = ((BaseMailActivity) getActivity()).getCurrentOrientation();
        int prevOrientation = getActivity().getIntent().getIntExtra("extra_prev_orientation", 0);
        // When the orientation differs from the one recorded at launch, the screen closes without
        // the toolbar animation. A value of 0 means none was recorded, and it keeps the animation.
        if (currentOrientation != prevOrientation && prevOrientation != 0) {
            useOpenAnimation = false;
        }
        final CustomSearchToolbar toolbar = getSearchToolbar();
        if (isInEditMode()) {
            toolbar.setEditMode(false);
            exitEditMode();
            return true;
        }
        closeSearchView();
        return true;
    }

    /**
     * Without the animation the presenter closes at once. With it, the toolbar close animation and
     * the tab fade start once, guarded by closingStarted, and CloseAnimatorListener closes the
     * presenter when the toolbar animation ends.
     */
    private void closeSearchView() {
        if (!useOpenAnimation) {
            getPresenter().close();
        } else if (!closingStarted) {
            closingStarted = true;
            getSearchToolbar().startCloseAnimation(useOpenAnimation);
            tabsLayout.animate()
                    .alpha(0)
                    .setDuration(getSearchToolbar().getCloseDuration())
                    .start();
        }
    }

    private Animator.AnimatorListener closeListener = new CloseAnimatorListener();

    /**
     * Installed on the toolbar in onResume. The null check covers an animation that ends after the
     * presenter is gone.
     */
    private class CloseAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationEnd(Animator animator) {
            if (getPresenter() != null) {
                getPresenter().close();
            }
        }

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    private AutoCompleteTextView getSearchInput() {
        return getSearchToolbar().getSearchView();
    }

    /**
     * True when the trimmed text is non-empty or any advanced filter is set. For example, three
     * spaces with no filters count as no search.
     */
    private boolean hasSearchText() {
        return !TextUtils.isEmpty(getSearchInput().getText().toString().trim()) || hasAdvancedFilters();
    }

    /**
     * Check boxes count when checked, while folder and category count when non-null. The date
     * range counts only when both ends are set.
     */
    private boolean hasAdvancedFilters() {
        return unreadCheckBox.isChecked() || flaggedCheckBox.isChecked() || attachmentsCheckBox.isChecked() || selectedFolder != null || (beginDate != null && endDate != null) || selectedCategory != null;
    }

    /**
     * Sends Search_View on every start while the fragment is attached.
     */
    @Analytics
    @Override
    public void onStart() {
        super.onStart();
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();

        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("Search_View", params);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Edit mode is left first. Then either a query is built, saved and shown, or, with nothing to
     * search, an empty-text query is set. The sound controller's local and server search trackers
     * start only for a real search. updateContent runs in both cases, after searchQuery has been
     * replaced.
     */
    private void performSearch() {

        if (isInEditMode()) {
            updateToolbarState(false, true);
            exitEditMode();
        }
        if (hasSearchText()) {
            saveAndShowResults();
            MailboxSoundController soundController = MailboxSoundController.from(getContext().getApplicationContext());
            soundController.getLocalSearchTracker().start();
            soundController.getServerSearchTracker().start();
        } else {
            searchQuery = new MailboxSearch.Builder().setSearchText("").build();
            hideRefreshState();
        }
        updateContent();
    }

    /**
     * With the advanced panel collapsed, the field loses focus, the caret moves to the end, the
     * keyboard hides and the dimming clears; with the panel open these are left as they are. The
     * query is then rebuilt, SaveSearchResult stores it as a recent search, and a Search_Event of
     * type Results is sent.
     */
    @Analytics
    private void saveAndShowResults() {
        if (!advancedSearchView.isExpanded()) {
            getSearchInput().clearFocus();
            getSearchInput().setSelection(getSearchInput().getText().length());
            hideKeyboard();
            setDarkenEnabled(false);
        }
        searchQuery = buildSearchQuery();
        hideRefreshState();
        executeEvent(new SaveSearchResult(this, searchQuery));

        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Event", "Results");
        params.put("Type", String.valueOf(getCurrentType()));

        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("Search_Event", params);
        }
    }

    /**
     * Returns the factory of the selected tab. values()[index] depends on tab positions matching
     * enum order, which SearchTypeTabAdapter ensures.
     */
    private SearchFactory getSearchFactory() {
        return SearchType.values()[searchTypeAdapter.getSelectedTab()].mSearchFactory;
    }

    /**
     * Starts from the tab's factory and then adds each filter. A check box adds its condition only
     * when checked, so unchecked means no condition, not false. Folder, dates and category are
     * always passed, with null meaning none.
     */
    private MailboxSearch buildSearchQuery() {
        // strip soft hyphens from the typed text
        MailboxSearch.Builder builder = getSearchFactory().createSearchBuilder(getSearchInput().getText().toString().replace("\u00ad", ""));

        applyUnread(builder);
        applyFlagged(builder);
        applyAttachments(builder);
        applyDates(builder);
        applyFolder(builder);
        applyCategory(builder);

        return builder.build();
    }

    private void applyCategory(MailboxSearch.Builder builder) {
        builder.setTransactionCategory(selectedCategory);
    }

    private void applyFolder(MailboxSearch.Builder builder) {
        builder.setFolder(selectedFolder);
    }

    private void applyDates(MailboxSearch.Builder builder) {
        builder.setBeginDate(beginDate);
        builder.setEndDate(endDate);
    }

    private void applyAttachments(MailboxSearch.Builder builder) {
        if (attachmentsCheckBox.isChecked()) {
            builder.setWithAttachments();
        }
    }

    private void applyFlagged(MailboxSearch.Builder builder) {
        if (flaggedCheckBox.isChecked()) {
            builder.setFlagged(true);
        }
    }

    private void applyUnread(MailboxSearch.Builder builder) {
        if (unreadCheckBox.isChecked()) {
            builder.setUnread(true);
        }
    }

    /**
     * Saves the query together with each filter field and UI flag, under the keys restoreState
     * reads. The tab is saved by name and mapped back through valueOf. The raw field text is saved
     * as well, so edits not yet searched survive recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("extra_search_query", searchQuery);
        outState.putString("extra_search_type", SearchType.values()[searchTypeAdapter.getSelectedTab()].toString());
        outState.putSerializable("extra_selected_folder", selectedFolder);
        outState.putString("extra_action_bar_text", getSearchInput().getText().toString());
        outState.putSerializable("extra_begin_date", beginDate);
        outState.putSerializable("extra_end_date", endDate);
        outState.putBoolean("extra_advanced_search_visible", isAdvancedVisible());
        outState.putBoolean("extra_screen_darken", darkenEnabled);
        outState.putSerializable("extra_selected_category", selectedCategory);
        super.onSaveInstanceState(outState);
    }

    private boolean isAdvancedVisible() {
        return advancedSearchView.isExpanded();
    }

    /**
     * Builds the FolderManager with the current searchQuery and this fragment as its listeners.
     * The items adapter gets a folder listener only when it is a FolderAwareAdapter.
     */
    @Override
    protected MailItemsBaseController<?, ?, ?> createFolderManager() {
        ItemsLoadListener completionListener = new ItemsLoadListener(this);
        MailItemsBaseController controller = new FolderManager(this, getRefreshLayout(), this, this, searchQuery,
                completionListener, this, getContentContainer());
        if (controller.getItemsAdapter() instanceof FolderAwareAdapter) {
            ((FolderAwareAdapter) controller.getItemsAdapter()).setFolderListener(this);
        }
        controller.getItemsAdapter().setListener(getAdapterListener());
        return controller;
    }

    /**
     * The payload is cast to DataEvent, and its items replace the adapter contents.
     */
    @Override
    public void onDataReceived(Object listData) {
        onMessagesLoaded((DataEvent) listData);
    }

    @Override
    protected boolean isFolderSelectionAllowed() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.search_fragment;
    }

    /**
     * Shows the up arrow when the presenter asks for it, otherwise the superclass default icon.
     */
    @Override
    protected Drawable getNavigationIcon() {
        if (getPresenter().shouldShowUpButton()) {
            return getResources().getDrawable(R.drawable.ic_action_up_normal);
        }
        return getDefaultNavigationIcon();
    }

    /**
     * A non-null reason is passed on first; then the toolbar and the bar are synced with animation
     * as requested. onExitEditMode mirrors this.
     */
    @Override
    protected void onEnterEditMode(@Nullable EnablingEditModeReason enablingEditModeReason, boolean isAnimated) {
        if (enablingEditModeReason != null) {
            onEditModeEnabled(enablingEditModeReason);
        }
        updateToolbarState(true, isAnimated);
    }

    @Override
    protected void onExitEditMode(@Nullable DisablingEditModeReason disablingEditModeReason, boolean isAnimated) {
        if (disablingEditModeReason != null) {
            onEditModeDisabled(disablingEditModeReason);
        }
        updateToolbarState(false, isAnimated);
    }

    /**
     * Switches the selection manager's edit mode and refreshes the bar. Only after the toolbar has
     * been set up and is open are the navigation icon and the edit-mode container changed: edit
     * mode gets the up arrow and the container, and leaving it restores the search icon. A
     * DrawerHost activity is told the new state.
     */
    private void updateToolbarState(boolean state, boolean animated) {
        CustomSearchToolbar toolbar = getSearchToolbar();
        getSelectionManager().setEditMode(state, animated);
        updateMassOperationsBar(getAdapter().getItemCount() > 0, hasUnreadItems());
        if (toolbarInitialized && getSearchToolbar().isOpened()) {
            toolbar.setEditMode(isInEditMode());
            if (isInEditMode()) {
                getSearchToolbar().setNavigationIcon(R.drawable.ic_action_up_normal);
                getSearchToolbar().getEditModeContainer().setVisibility(View.VISIBLE);
                updateCategoryFilterVisibility();
            } else {
                getSearchToolbar().setNavigationIcon(R.drawable.ic_action_search);
            }
        }
        if (isInEditMode()) {
            // Entering edit mode hides the soft keyboard, whether or not the toolbar has been set
            // up.
            hideSoftKeyboardState();
        }
        if (getActivity() instanceof DrawerHost) {
            ((DrawerHost) getActivity()).onEditModeChanged(state);
        }
    }

    /**
     * Builds the drop-down adapter from the loaded suggestions with three sections in this order:
     * untitled recent searches, people, which starts with an empty list, and in-letters. It then
     * tries to show recents.
     */
    private void setupSuggestionsAdapter() {
        FragmentActivity activity = getActivity();
        SuggestionsCompositeAdapter suggestionsAdapter = new SuggestionsCompositeAdapter(activity, searchSuggestions, getDataManager().getCurrentProfile());
        SuggestionsSectionAdapter.Section recentSuggestionsSection = new SuggestionsSectionAdapter.Section(new RecentSuggestionsAdapter(activity, recentSearches));
        suggestionsAdapter.addSection(recentSuggestionsSection);
        SuggestionsSectionAdapter.Section peopleSuggestionsSection = new SuggestionsSectionAdapter.Section(
                getResources().getString(R.string.search_suggestions_people),
                new PeopleSuggestionsAdapter(activity, new ArrayList<>()));
        suggestionsAdapter.addSection(peopleSuggestionsSection);
        SuggestionsSectionAdapter.Section inLettersSuggestionsSection = new SuggestionsSectionAdapter.Section(
                getResources().getString(R.string.search_suggestions_in_letters),
                new LettersSuggestionsAdapter(activity));
        suggestionsAdapter.addSection(inLettersSuggestionsSection);
        getSearchInput().setAdapter(suggestionsAdapter);
        showRecentSuggestions();
    }

    /**
     * Recents drop down only when all of these hold: the toolbar is open; the query is absent,
     * empty, or the "*" that TextSearchFactory uses for empty text; the fragment is attached; the
     * anchor view exists; and at least one recent search was loaded. It is called both after
     * suggestions load and after the open animation ends, so recents can appear whichever of these
     * comes last.
     */
    private void showRecentSuggestions() {
        if (getSearchToolbar().isOpened()) {
            if (searchQuery == null || searchQuery.getSearchText().equals("*") || searchQuery.getSearchText().length() == 0) {
                final FragmentActivity activity = getActivity();
                if (isAdded() && activity != null && activity.findViewById(getSearchInput().getDropDownAnchor()) != null && recentSearches != null && !recentSearches.isEmpty()) {
                    getSearchInput().showDropDown();
                    trackRecentView();
                }
            }
        }
    }

    /**
     * Replaces every adapter item with the event's items, then lets the superclass react to the
     * update.
     */
    public void onMessagesLoaded(DataEvent<MailMessage> event) {
        getMessagesAdapter().setItems(event.getItems());
        onDataUpdated();
    }

    /**
     * A count change can change the item total, so the bar is recalculated from the adapter.
     */
    @Override
    public void onSource(CountEvent event) {
        boolean enable = getAdapter().getItemCount() > 0;
        updateMassOperationsBar(enable, hasUnreadItems());
    }

    @Override
    public void onTimestamp(long timestamp) {

    }

    /**
     * Unchecked cast: the controller's adapter is assumed to hold MailMessage items.
     */
    private BaseMailMessagesAdapter<MailMessage, ?> getMessagesAdapter() {
        return (BaseMailMessagesAdapter<MailMessage, ?>) getController().getItemsAdapter();
    }

    /**
     * Opens the picker with today as the latest date, preselected with the current range, and with
     * weeks starting on the default locale's first day. The result comes back through
     * onDatesPicked.
     */
    private class DatePickerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            DatePickerDialog dialog = new DatePickerDialog();
            dialog.setMaxDate(new Date());
            dialog.setSelectedDates(beginDate, endDate);
            Bundle bundle = new Bundle();
            bundle.putInt("startDayOfWeek", Calendar.getInstance().getFirstDayOfWeek());
            bundle.putInt("themeResource", R.style.CaldroidMailApp);
            bundle.putBoolean("squareTextViewCell", false);
            dialog.setArguments(bundle);
            dialog.show(getFragmentManager(), "date_picker_dialog");
        }
    }

    /**
     * Both dates are copied through MailboxSearch.copyDate before they are stored. The search then
     * runs before the label and the advanced button are refreshed.
     */
    @Override
    public void onDatesPicked(Date beginDate, Date endDate) {
        this.beginDate = MailboxSearch.copyDate(beginDate);
        this.endDate = MailboxSearch.copyDate(endDate);
        performSearch();
        updateDateFilter();
        updateAdvancedButton();
    }

    /**
     * Each quick-action tracker below calls the superclass first and then, while the fragment is
     * attached, sends SearchResultsList_Quick_Action with the action name and the threads flag.
     */
    @Analytics
    @Override
    protected void trackMarkOperation(MarkOperation operation, String alias) {
        super.trackMarkOperation(operation, alias);

        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Thread", String.valueOf(isThreadsEnabled()));
        params.put("Action", String.valueOf(operation.getNameForLogger()));

        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("SearchResultsList_Quick_Action", params);
        }
    }

    @Analytics
    @Override
    protected void trackMoveAction(String alias) {
        super.trackMoveAction(alias);

        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "Move ");
        params.put("Thread", String.valueOf(isThreadsEnabled()));

        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("SearchResultsList_Quick_Action", params);
        }
    }

    @Analytics
    @Override
    protected void trackBinAction(String alias) {
        super.trackBinAction(alias);

        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "MoveToBin");
        params.put("Thread", String.valueOf(isThreadsEnabled()));

        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("SearchResultsList_Quick_Action", params);
        }
    }

    @Analytics
    @Override
    protected void trackDeleteAction(String alias) {
        super.trackDeleteAction(alias);

        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "Delete");
        params.put("Thread", String.valueOf(isThreadsEnabled()));

        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("SearchResultsList_Quick_Action", params);
        }
    }

    @Analytics
    @Override
    protected void trackNoSpamAction(String alias) {
        super.trackNoSpamAction(alias);

        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "MarkNoSpam");
        params.put("Thread", String.valueOf(isThreadsEnabled()));

        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("SearchResultsList_Quick_Action", params);
        }
    }

    @Analytics
    @Override
    protected void trackSpamAction(String alias) {
        super.trackSpamAction(alias);

        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "MarkSpam");
        params.put("Thread", String.valueOf(isThreadsEnabled()));

        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("SearchResultsList_Quick_Action", params);
        }
    }

    @Analytics
    @Override
    public void trackShowAction(QuickActionEvent quickActionEvent) {
        super.trackShowAction(quickActionEvent);

        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "Show");
        params.put("Thread", String.valueOf(isThreadsEnabled()));

        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("SearchResultsList_Quick_Action", params);
        }
    }

    /**
     * Expanding the panel dims the list and reports the toggle. Collapsing it clears the dimming
     * and reports a search start if the query changed while the panel was open.
     */
    private class AdvancedToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            boolean advancedSearchExpanded = !isAdvancedVisible();
            setAdvancedSearchExpanded(advancedSearchExpanded);
            if (advancedSearchExpanded) {
                trackAdvancedToggle();
                setDarkenEnabled(true);
            } else {
                setDarkenEnabled(false);
                searchAnalytics.updateSearch(getContext(), searchQuery);
            }
        }

        @Analytics
        private void trackAdvancedToggle() {
            ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("Action", "ToggleAdvancedSearch");

            if (!(context instanceof AnalyticsContext)) {
                AnalyticsTracker.from(context).trackEvent("Search_Action", params);
            }
        }
    }

    /**
     * Folder and category picker results are handled here, and other request codes go to the
     * superclass. onResultData runs after every branch.
     */
    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        if (requestCode.equals(RequestCode.ADVANCED_SEARCH_FOLDER)) {
            applyFolderResult(data);
        } else if (requestCode.equals(RequestCode.ADVANSED_SEARCH_TRANSACTION_CATEGORY)) {
            applyCategoryResult(data);
        } else {
            super.onRequestResult(requestCode, resultCode, data);
        }
        onResultData(data);
    }

    /**
     * -1 marks a missing folder id. A folder that the data manager does not return leaves the
     * filter unchanged. The search runs before the label and the button are updated.
     */
    private void applyFolderResult(Intent data) {
        long folderId = data.getLongExtra("folder_id", -1L);
        MailBoxFolder folder = getDataManager().getFolder(new AccessCallBackHolder((AccessListener) getActivity(), null), folderId);
        if (folder != null) {
            selectedFolder = folder;
            performSearch();
            updateFolderFilter();
            updateAdvancedButton();
        }
    }

    /**
     * A null category keeps the current filter; only ClearCategoryClickListener removes it.
     */
    private void applyCategoryResult(Intent data) {
        MailItemTransactionCategory category = (MailItemTransactionCategory) data.getSerializableExtra("selected_category");
        if (category != null) {
            selectedCategory = category;
            performSearch();
            updateCategoryFilter();
            updateAdvancedButton();
        }
    }

    private class FolderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            executeEvent(new ShowFolderDialogAccessEvent(SearchMailsFragment.this));
        }
    }

    /**
     * Loads the folders through the data manager, opens the folder dialog on the owning fragment
     * and then signals completion. The call handler has no work to do.
     */
    private static class ShowFolderDialogAccessEvent extends FragmentAccessEvent<SearchMailsFragment, ContentPlaceholder> {
        private static final long serialVersionUID = -5466802489744453902L;

        protected ShowFolderDialogAccessEvent(SearchMailsFragment target) {
            super(target);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            List<MailBoxFolder> folders = getDataManagerOrThrow().loadFolders(accessCallBackHolder);
            getOwnerOrThrow().showFolderDialog(folders);
            onEventComplete();
        }

        @NonNull
        @Override
        protected ContentPlaceholder getCallHandler(@NonNull SearchMailsFragment target) {
            return new ContentPlaceholder();
        }
    }

    /**
     * Works on a copy, so filtering leaves the loaded list unchanged. CollectionUtils.filter keeps
     * only the elements the predicate accepts, which are folders whose isAccessRestricted() is
     * true, and their ids go to the dialog. The choice comes back to onRequestResult under
     * ADVANCED_SEARCH_FOLDER. commitAllowingStateLoss lets the add go through after state was
     * saved, where a plain commit would throw.
     */
    private void showFolderDialog(List<MailBoxFolder> folders) {
        final List<MailBoxFolder> myCopy = new ArrayList<>(folders);
        CollectionUtils.filter(myCopy, new RestrictedFolderPredicate());
        final Collection<Long> ids = CollectionUtils.collect(myCopy.iterator(), new FolderIdTransformer());
        final long[] longs = toLongArray(ids);
        BaseListDialog baseListDialog = FoldersDialog.newInstance(getDataManager().getCurrentProfile().getProfile().getLogin(), R.string.advanced_search_folder, longs);
        baseListDialog.setTarget(this, RequestCode.ADVANCED_SEARCH_FOLDER);
        getFragmentManager().beginTransaction().add(baseListDialog, "select_folder_dialog").commitAllowingStateLoss();
    }

    /**
     * Unboxes each id in iteration order into an array of the same size; a null id would throw
     * NullPointerException.
     */
    private static long[] toLongArray(Collection<Long> collection) {
        long[] longs = new long[collection.size()];
        Iterator<Long> iterator = collection.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            longs[index] = iterator.next().longValue();
            index++;
        }
        return longs;
    }

    /**
     * Raw Predicate, so each element is cast to MailBoxFolder; any other element type throws
     * ClassCastException.
     */
    private static class RestrictedFolderPredicate implements Predicate {
        @Override
        public boolean evaluate(Object object) {
            MailBoxFolder folder = (MailBoxFolder) object;
            return isRestricted(folder);
        }

        public boolean isRestricted(MailBoxFolder folder) {
            return folder.isAccessRestricted();
        }
    }

    private static class FolderIdTransformer implements Transformer {
        @Override
        public Object transform(Object object) {
            MailBoxFolder folder = (MailBoxFolder) object;
            return getFolderId(folder);
        }

        public Long getFolderId(MailBoxFolder folder) {
            return folder.getId();
        }
    }

    /**
     * Each clear button nulls its own filter, reruns the search, and then refreshes its label and
     * the advanced button.
     */
    private class ClearFolderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            selectedFolder = null;
            performSearch();
            updateFolderFilter();
            updateAdvancedButton();
        }
    }

    private class ClearDatesClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            beginDate = null;
            endDate = null;
            performSearch();
            updateDateFilter();
            updateAdvancedButton();
        }
    }

    private class ClearCategoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            selectedCategory = null;
            performSearch();
            updateCategoryFilter();
            updateAdvancedButton();
        }
    }

    /**
     * Opens the picker preselected with the current category. The choice comes back through
     * onRequestResult under ADVANSED_SEARCH_TRANSACTION_CATEGORY.
     */
    private class CategoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CategoryPickerDialog baseListDialog = CategoryPickerDialog.newInstance(selectedCategory);
            baseListDialog.setTarget(SearchMailsFragment.this, RequestCode.ADVANSED_SEARCH_TRANSACTION_CATEGORY);
            getFragmentManager().beginTransaction().add(baseListDialog, "select_folder_dialog").commitAllowingStateLoss();
        }
    }

    private class SearchCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            performSearch();
            updateAdvancedButton();
        }
    }

    /**
     * The arrow image is first centred by translation, using integer halves, and then rotated by
     * 180 times progress around the button centre; progress 0.5 turns it 90 degrees. The panel
     * content fades in with progress, while the shadow reaches full opacity at 0.1, so 0.05 gives
     * 0.5.
     */
    @Override
    public void onExpansionChanged(float progress) {
        Matrix matrix = new Matrix();
        Drawable drawable = advancedSearchButton.getDrawable();
        int dWidth = drawable.getMinimumWidth();
        int dHeight = drawable.getMinimumHeight();
        matrix.setTranslate((advancedSearchButton.getWidth() - dWidth) / 2, (advancedSearchButton.getHeight() - dHeight) / 2);
        matrix.postRotate(180F * progress, Math.round(advancedSearchButton.getWidth() / 2F), Math.round(advancedSearchButton.getHeight() / 2F));
        advancedSearchButton.setImageMatrix(matrix);
        rootView.findViewById(R.id.advanced_search_view_content).setAlpha(progress);
        rootView.findViewById(R.id.advanced_search_shadow).setAlpha(Math.min(1F, progress * 10F));
    }

    private static class NoColorTabStyle implements SlidingTabLayout.TabStyleProvider {

        @Override
        public int getDividerColor(int position) {
            return 0;
        }

        @Override
        public int getIndicatorColor(int position) {
            return 0;
        }
    }

    /**
     * A tab change selects the tab, reruns the search with that tab's factory and reports a search
     * start unless the advanced panel is open.
     */
    @Override
    public void onSearchTypeSelected(@NonNull Object type) {
        SearchType searchType = (SearchType) type;
        searchTypeAdapter.onTabSelected(getSearchTypeIndex(searchType));
        performSearch();
        if (!isAdvancedVisible()) {
            searchAnalytics.updateSearch(getContext(), searchQuery);
        }
    }

    /**
     * Returns the constant's position in values(), which is also its tab index.
     */
    private int getSearchTypeIndex(@NonNull SearchType type) {
        SearchType[] types = SearchType.values();
        for (int i = 0; i < types.length; i++) {
            if (type == types[i]) {
                return i;
            }
        }
        throw new IllegalArgumentException("No such search type");
    }

    /**
     * Tabs map one-to-one onto SearchType constants in declaration order. Selecting a tab only
     * switches the search toolbar out of edit mode; the fragment's own edit mode is left by
     * performSearch.
     */
    private class SearchTypeTabAdapter extends SlidingTabLayout.TabAdapter {
        @Override
        public int getCount() {
            return SearchType.values().length;
        }

        @Override
        public Object getItem(int position) {
            return SearchType.values()[position];
        }

        @Override
        public void bindTitle(TextView view, int position) {
            view.setText(getActivity().getString(SearchType.values()[position].mTitleResource));
        }

        @Override
        public void onTabSelected(int position) {
            super.onTabSelected(position);
            if (isInEditMode()) {
                getSearchToolbar().setEditMode(false);
            }
        }
    }

    /**
     * Gaining focus dims the list. Losing focus changes nothing.
     */
    private class FocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                setDarkenEnabled(true);
            }
        }
    }

    /**
     * Marks the selected messages with UNREAD_UNSET, using the controller's selection and the data
     * manager, and then clears the adapter selection. Its call handler is a
     * NoOpCompletionListener.
     */
    public static class MarkAllReadMailsEvent extends FragmentAccessEvent<SearchMailsFragment, DataManager.CompletedCallback> {
        private static final long serialVersionUID = 3621853976601562399L;

        protected MarkAllReadMailsEvent(SearchMailsFragment target) {
            super(target);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            final SearchMailsFragment fragmentOrThrow = getOwnerOrThrow();
            List<String> selectedIds = fragmentOrThrow.getSelectedIds();
            fragmentOrThrow.getController().getSelection().select(selectedIds.toArray(new String[selectedIds.size()])).edit(getDataManagerOrThrow()).withMarkOperation(MarkOperation.UNREAD_UNSET);
            fragmentOrThrow.getAdapter().unselectAll();
        }

        @NonNull
        @Override
        protected DataManager.CompletedCallback getCallHandler(@NonNull SearchMailsFragment target) {
            return new NoOpCompletionListener();
        }
    }

    /**
     * After the toolbar open animation, syncs the toolbar and the bar with the current edit mode
     * and tries to show recents. Nothing happens if the fragment is detached by then.
     */
    private final AnimatorListenerAdapter openAnimationListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animator) {
            if (isAdded()) {
                updateToolbarState(isInEditMode(), true);
                showRecentSuggestions();
            }
        }
    };

    /**
     * Always reports the snackbar as shown, after handing the parameters to snackbarUpdater.
     */
    @Override
    public boolean showSnackbar(SearchDialogOption params) {
        snackbarUpdater.show(params);
        return true;
    }

    @Keep
    public String getScreen() {
        return "Search";
    }

    /**
     * Scans the adapter items and stops at the first unread MailItem. Entries that are not
     * MailItems are ignored, and an empty list gives false.
     */
    public boolean hasUnreadItems() {
        for (FolderEntity<?> entity : getAdapter().getItems()) {
            if (entity instanceof MailItem && ((MailItem) entity).isUnread()) {
                return true;
            }
        }
        return false;
    }

    @Keep
    String getCurrentType() {
        return String.valueOf(SearchType.values()[searchTypeAdapter.getSelectedTab()]);
    }

    /**
     * Declaration order is the tab order. Tab indices, the binarySearch lookups and
     * values()[selectedTab] all depend on it, while saved state stores the name and so still
     * restores the right tab after a reorder.
     */
    public enum SearchType {
        TEXT(new TextSearchFactory(), R.string.tab_all),
        FROM(new FromSearchFactory(), R.string.tab_from),
        TO(new ToSearchFactory(), R.string.tab_to),
        SUBJECT(new SubjectSearchFactory(), R.string.tab_subject);

        private final SearchFactory mSearchFactory;
        private final int mTitleResource;

        SearchType(SearchFactory factory, int titleResource) {
            mSearchFactory = factory;
            mTitleResource = titleResource;
        }
    }

    /**
     * Empty text becomes "*", so a TEXT search made only of filters still carries search text.
     * Whitespace-only text is passed through as it is.
     */
    private static class TextSearchFactory implements SearchFactory {
        private static final long serialVersionUID = 7011358025784305024L;

        @Override
        public MailboxSearch.Builder createSearchBuilder(String text) {
            return new MailboxSearch.Builder().setSearchText(TextUtils.isEmpty(text) ? "*" : text);
        }

        @Override
        public String extractSearchString(MailboxSearch query) {
            return query.getSearchText();
        }
    }

    /**
     * Each of these factories puts the text into one field, and extractSearchString reads the same
     * field back for restoreState.
     */
    private static class FromSearchFactory implements SearchFactory {
        private static final long serialVersionUID = -7432622272591322983L;

        @Override
        public MailboxSearch.Builder createSearchBuilder(String text) {
            return new MailboxSearch.Builder().setFrom(text);
        }

        @Override
        public String extractSearchString(MailboxSearch query) {
            return query.getFrom();
        }
    }

    private static class ToSearchFactory implements SearchFactory {
        private static final long serialVersionUID = 6970898983716567991L;

        @Override
        public MailboxSearch.Builder createSearchBuilder(String text) {
            return new MailboxSearch.Builder().setTo(text);
        }

        @Override
        public String extractSearchString(MailboxSearch query) {
            return query.getTo();
        }
    }

    private static class SubjectSearchFactory implements SearchFactory {
        private static final long serialVersionUID = -5638936975453179197L;

        @Override
        public MailboxSearch.Builder createSearchBuilder(String text) {
            return new MailboxSearch.Builder().setSubject(text);
        }

        @Override
        public String extractSearchString(MailboxSearch query) {
            return query.getSubject();
        }
    }

    /**
     * Factories are Serializable, and each one pairs building a query from text with reading that
     * text back out of a query.
     */
    interface SearchFactory extends Serializable, SearchTextExtractor {
        MailboxSearch.Builder createSearchBuilder(String text);
    }

    /**
     * Keeps the query last reported as a search start. The base class's getters (tab, unread,
     * attachments, date, folder, category) read from getSearchQuery.
     */
    private static class SearchStartAnalytics extends SearchAnalyticBase {
        private MailboxSearch searchQuery;

        public void setSearchQuery(MailboxSearch searchQuery) {
            this.searchQuery = searchQuery;
        }

        @Override
        protected MailboxSearch getSearchQuery() {
            return searchQuery;
        }

        /**
         * Reports only when the new query differs by equals from the last one. Pressing search
         * twice on the same text and filters reports once.
         */
        public void updateSearch(Context context, @NonNull MailboxSearch searchQuery) {
            if (!searchQuery.equals(this.searchQuery)) {
                this.searchQuery = searchQuery;
                trackSearchStart(context);
            }
        }

        @Analytics
        private void trackSearchStart(Context context) {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("tab", String.valueOf(getTab()));
            params.put("unread", String.valueOf(getUnread()));
            params.put("attach", String.valueOf(getAttach()));
            params.put("date", String.valueOf(getDate()));
            params.put("folder", String.valueOf(getFolder()));
            params.put("category", String.valueOf(getCategory()));
            params.put("requestFrom", "searchList");

            if (!(context instanceof AnalyticsContext)) {
                AnalyticsTracker.from(context).trackEvent("SearchUserStartSearch_Action", params);
            }
        }

    }

    /**
     * Holds one fixed query per click, so the report describes the search that produced the
     * clicked result.
     */
    private static class SearchResultClickAnalytics extends SearchAnalyticBase {
        private final MailboxSearch searchQuery;

        public SearchResultClickAnalytics(@NonNull MailboxSearch searchQuery) {
            this.searchQuery = searchQuery;
        }

        @Analytics
        public void trackResultClick(Context context) {
            Map<String, String> params = new LinkedHashMap<>();

            params.put("tab", String.valueOf(getTab()));
            params.put("unread", String.valueOf(getUnread()));
            params.put("attach", String.valueOf(getAttach()));
            params.put("date", String.valueOf(getDate()));
            params.put("folder", String.valueOf(getFolder()));
            params.put("category", String.valueOf(getCategory()));

            if (!(context instanceof AnalyticsContext)) {
                AnalyticsTracker.from(context).trackEvent("SearchResultListClick_Action", params);
            }
        }

        @Override
        protected MailboxSearch getSearchQuery() {
            return searchQuery;
        }
    }

    private static class SaveSearchResult extends FragmentAccessEvent<SearchMailsFragment, ContentPlaceholder> {
        private static final long serialVersionUID = 8567114048103905039L;
        private MailboxSearch mSearchQuery;

        protected SaveSearchResult(SearchMailsFragment host, MailboxSearch searchQuery) {
            super(host);
            this.mSearchQuery = searchQuery;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            // Runs only for a query with non-blank search text. It saves the query as a recent
            // search through the data manager.
            if (mSearchQuery != null && mSearchQuery.getSearchText().trim().length() > 0) {
                getDataManagerOrThrow().saveRecentSearch(new RecentMailboxSearch(mSearchQuery));
            }
            // Completion is signalled whether or not a recent search was saved.
            onEventComplete();
        }

        @NonNull
        @Override
        protected ContentPlaceholder getCallHandler(@NonNull SearchMailsFragment target) {
            return new ContentPlaceholder();
        }
    }

    interface SearchTextExtractor {
        String extractSearchString(MailboxSearch query);
    }
}
