/*
 * Shows the address book as a RecyclerView list, backed by a static contact cache that outlives
 * fragment instances. When the activity is created, the cached list is shown at once, or a loading
 * dialog if nothing is cached, and loadContacts is called in both cases; GetContactsEvent delivers
 * the results to onContactsLoaded, which refreshes the adapter and replaces the cache. A resource
 * observer registered in onAttach reloads whenever the contacts content changes or is invalidated.
 * Each resume or permission result re-checks the contacts permission, and item decorations draw a
 * divider under the permission row and a centred view for an empty list.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import aol.mail.login.app.R;

import java.util.Iterator;
import java.util.List;

import ru.pelraro.analytics.AnalyticsEvent;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ContactsCommand;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.ContentHost;
import ru.pelraro.ui.fragments.DataLoader;
import ru.pelraro.ui.fragments.DataLoaderFactory;
import ru.pelraro.ui.fragments.adapter.ContactsAdapter;
import ru.pelraro.ui.fragments.adapter.ContactsAdapterFactory;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailHelper;
import ru.pelraro.uikit.dialog.LoadingDialog;
import ru.pelraro.utils.ActivityUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter;

@LogConfig(logLevel = Level.V, logTag = "AddressBookFragment")
public class AddressBookFragment extends BaseMailboxFragment {

	private final static Log log = Log.getLog(AddressBookFragment.class);

	public static class IntAnalyticsEvent extends AnalyticsEvent {

		public IntAnalyticsEvent(String eventName) {
			super(eventName);
		}

		/**
		 * Widens the int to long and formats it with the inherited formatValue.
		 */
		public String formatLongValue(int param) {
		 return super.formatValue((long)param);
		}
	}

	private RecyclerView recyclerView;
	private ContactsAdapter adapter;
	private DataLoader dataLoader;

	/**
	 * Static, so the contacts survive between fragment instances; it is null until the first load,
	 * replaced by each load and trimmed in onDestroy.
	 */
	private static List<Contact> contactsCache = null;


	private static void setContactsCache(List<Contact> contacts) {
		contactsCache = contacts;
	}

	/**
	 * Removes entries in place through the iterator; contacts with a null account are kept, and
	 * nothing happens when the cache is null.
	 */
	public static void removeContactsByAccount(String account) {
		if (contactsCache != null) {
			Iterator<Contact> iterator = contactsCache.iterator();
			while (iterator.hasNext()) {
				Contact contact = iterator.next();
				if (contact.getAccount() != null && contact.getAccount().equals(account)) {
					iterator.remove();
				}
			}
		}
	}

	// keeps at most the first 100 cached contacts
	private static void trimContactsCache() {
		if (contactsCache != null && contactsCache.size() > 0) {
			// subList gives a view of the first entries: 250 cached contacts become a view of
			// entries 0 to 99, while 40 stay as they are.
			contactsCache = contactsCache.subList(0, Math.min(contactsCache.size(), 100));
			log.v("cropAddressBookCache()");
		}
	}

	public static List<Contact> getContactsCache() {
		return contactsCache;
	}

	public static AddressBookFragment newInstance() {
		return new AddressBookFragment();
	}

	protected ContentHost contentHost;
	private LoadingDialog progressDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		contentHost = ActivityUtils.cast(activity, ContentHost.class);
		// The observer is registered here and removed in onDetach, so it only reloads while the
		// fragment is attached.
		getCommonDataManager().addObserver(contactsObserver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// dataLoader must exist before onCreateView, which passes it to the adapter.
		dataLoader = DataLoaderFactory.create(getActivity());
	}

	@Override
	public void onDetach() {
		getCommonDataManager().removeObserver(contactsObserver);
		super.onDetach();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A cached list is shown immediately and the loading dialog only appears when nothing is
		// cached; loadContacts runs in both cases to refresh the list.
		if (getContactsCache() != null) {
			updateAdapter(getContactsCache());
		} else {
			showLoadingDialog();
		}
		loadContacts();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hideLoadingDialog();
		// Trimming on destroy bounds how many contacts the static cache holds between instances.
		trimContactsCache();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.address_book, container, false);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
		// The adapter is created here, and updateAdapter and checkContactsPermission use it, so
		// both rely on the view having been created.
		adapter = new ContactsAdapter(getActivity(), createContactsAdapterFactory(), new NewMailHelper(this), dataLoader);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.addItemDecoration(new EmptyViewDecoration(getActivity(), adapter));
		recyclerView.addItemDecoration(new StickyHeaderDecoration(adapter));
		int boundaryPadding = getResources().getDimensionPixelSize(R.dimen.list_boundary_padding);
		recyclerView.addItemDecoration(new ListBoundaryDecoration(boundaryPadding));

		setupToolbar(rootView);
		return rootView;
	}

	@NonNull
	protected ContactsAdapterFactory createContactsAdapterFactory() {
		return new ContactsAdapterFactory(getActivity(), contentHost);
	}

	@Override
	public void onResume() {
		super.onResume();
		checkContactsPermission();
	}

	private void setupToolbar(View rootView) {
		setHasOptionsMenu(true);
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.contacts);
		// The toolbar's own navigation icon is reused as the up indicator once the toolbar becomes
		// the support action bar.
		Drawable backIcon = toolbar.getNavigationIcon();

		AppCompatActivity activity = (AppCompatActivity) getActivity();
		activity.setSupportActionBar(toolbar);
		activity.getSupportActionBar().setHomeAsUpIndicator(backIcon);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home finishes the hosting activity instead of popping a back stack.
			getActivity().finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	void loadContacts() {
		// The event is sent only when the data manager reports LOAD_CONTACTS support; otherwise no
		// load is started.
		if (getCommonDataManager().isFeatureSupported(ContactsCommand.LOAD_CONTACTS, new Void[0])) {
			performAccessEvent(createContactsEvent());
		}
	}

	@NonNull
	protected GetContactsEvent createContactsEvent() {
		return new GetContactsEvent(this);
	}

	/**
	 * Hides the dialog, shows the new list and makes it the cache; an empty list also raises an
	 * important message, but only while the fragment is added.
	 */
	public void onContactsLoaded(@NonNull List<Contact> contact) {
		hideLoadingDialog();
		updateAdapter(contact);
		setContactsCache(contact);

		if (contact.isEmpty() && isAdded()) {
			ErrorReporter.from(getContext())
					.builder()
					.setMessage(R.string.contacts_empty_addressbook)
					.markImportant()
					.show();
		}
	}

	public CommonDataManager getCommonDataManager() {
		return CommonDataManager.from(getContext());
	}

	private void showLoadingDialog() {
		progressDialog = new LoadingDialog(getActivity());
		progressDialog.setLoadingText(getActivity().getString(R.string.mailbox_progress_load_addressbook));
		progressDialog.show();
	}

	private void hideLoadingDialog() {
		// Does nothing when no dialog was created or it is already closed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void updateAdapter(List<Contact> contacts) {
		// A null list is ignored, leaving the adapter's current contents.
		if (contacts != null) {
			adapter.setContacts(contacts);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		checkContactsPermission();
	}

	private void checkContactsPermission() {
		// Once the permission no longer needs requesting, the permission row is hidden and a sync
		// is requested for the contacts authority.
		if (!Permission.READ_CONTACTS.shouldBeRequested(getActivity())) {
			adapter.hidePermissionItem();
			getCommonDataManager().requestSync("aol.mail.login.app.contacts");
		}
	}

	/**
	 * Watches the contacts directory and item MIME types; both a change and an invalidation
	 * trigger loadContacts.
	 */
	private final ResourceObserver contactsObserver = new ResourceObserver(
			"vnd.android.cursor.dir/vnd.aol.mail.login.app.contacts.contact",
			"vnd.android.cursor.item/vnd.aol.mail.login.app.contacts.contact") {
		@Override
		public void onChanged() {
			super.onChanged();
			onContactsChanged();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
			onContactsChanged();
		}
	};

	private void onContactsChanged() {
		loadContacts();
	}

	/**
	 * Draws a divider under the permission row and, when there are no contacts, a centred empty
	 * view; it also records the empty state as a tag on the list.
	 */
	private static class EmptyViewDecoration extends RecyclerView.ItemDecoration {

		private ContactsAdapter adapter;
		private Drawable divider;

		private View emptyView;

		public EmptyViewDecoration(Context context, ContactsAdapter adapter) {
			this.adapter = adapter;
			divider = context.getResources().getDrawable(R.drawable.contacts_permission_horizontal_divider);
		}

		@Override
		public void onDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.State state) {
			final int left = recyclerView.getPaddingLeft();
			final int right = recyclerView.getWidth() - recyclerView.getPaddingRight();

			if (adapter.isPermissionItemShown()) {
				// The divider goes under the permission row, adapter position 0, while it is the first child.
				View child = recyclerView.getChildAt(0);

				if (child != null && recyclerView.getChildAdapterPosition(child) == 0) {
					RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
					// The divider starts below the row's bottom margin and is as tall as the
					// drawable's intrinsic height.
					final int top = child.getBottom() + params.bottomMargin;
					final int bottom = top + divider.getIntrinsicHeight();

					divider.setBounds(left, top, right, bottom);
					divider.draw(c);
				}
			}
		}

		@Override
		public void onDraw(Canvas c, RecyclerView recyclerView, RecyclerView.State state) {
			super.onDraw(c, recyclerView, state);

			int itemCount = adapter.getItemCount();
			// && binds before ||, so the list counts as empty with no items, or with one item when
			// that item is the permission row; one item without the row is drawn normally.
			if (itemCount == 1 && adapter.isPermissionItemShown() || itemCount == 0) {
				View emptyView = getEmptyView(recyclerView);
				// The offset centres the view vertically: in a list 1000 px high, a 300 px view is
				// drawn at 350.
				drawCentered(c, emptyView, (recyclerView.getHeight() - emptyView.getHeight()) / 2);

				// The empty state is stored as a boolean tag on the RecyclerView under
				// address_book_recycler_tag_key.
				setEmptyState(recyclerView, true);
			} else {
				setEmptyState(recyclerView, false);
			}
		}

		/**
		 * The view is inflated once and then measured and laid out on every draw, with the list's
		 * exact width and an unspecified height.
		 */
		private View getEmptyView(RecyclerView recyclerView) {
			if (emptyView == null) {
				emptyView = LayoutInflater.from(recyclerView.getContext())
						.inflate(R.layout.empty_contacts_view, recyclerView, false);
			}

			emptyView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(recyclerView.getHeight(), View.MeasureSpec.UNSPECIFIED));

			emptyView.layout(0, 0, emptyView.getMeasuredWidth(), emptyView.getMeasuredHeight());
			return emptyView;
		}

		private void drawCentered(Canvas canvas, View view, int offset) {
			// save and restore keep the translation from affecting later drawing on the canvas.
			canvas.save();
			canvas.translate(0, offset);
			view.draw(canvas);
			canvas.restore();
		}

		private void setEmptyState(RecyclerView recyclerView, boolean isEmptyState) {
			recyclerView.setTag(R.id.address_book_recycler_tag_key, isEmptyState);
		}
	}

	/**
	 * access asks the data manager to load contacts with this event as the callback source, and
	 * getCallHandler routes the results back to the owning fragment.
	 */
	protected static class GetContactsEvent extends FragmentAccessEvent<AddressBookFragment, DataManager.ContactsCallback> {

		private static final long serialVersionUID = 3385749601099385444L;

		GetContactsEvent(AddressBookFragment owner) {
			super(owner);
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			getDataManagerOrThrow().loadContacts(holder, this);
		}

		@NonNull
		@Override
		protected DataManager.ContactsCallback getCallHandler(@NonNull final AddressBookFragment fragment) {
			return new DataManager.ContactsCallback() {
				@Override
				public void onLoaded(@NonNull List<Contact> contact) {
					fragment.onContactsLoaded(contact);
				}

				// An empty result only dismisses the loading dialog; only onLoaded updates the contacts.
				@Override
				public void onEmpty() {
					fragment.hideLoadingDialog();
				}
			};
		}
	}
}
