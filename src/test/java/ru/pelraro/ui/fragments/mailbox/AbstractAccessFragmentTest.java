/*
 * Checks how AbstractAccessFragment delivers access events. An event sent while the fragment is
 * not added to an activity is dropped for good, while one sent after attaching runs. An event
 * started through startAccessEvent comes back from saved state after recreation instead of being
 * built again. HostActivity supplies the AccessExecutor, and its listener callbacks do nothing, so
 * the tests only count how many times each event runs.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Bundle;
import android.support.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessExecutor;
import ru.pelraro.logic.content.AccessListener;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.BaseMailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AbstractAccessFragmentTest {

    @Test
    public void eventIsDroppedWhileDetachedAndRunsWhenAttached() {
        TestFragment fragment = new TestFragment();
        CountingEvent dropped = new CountingEvent(fragment);
        // The fragment is not in any activity yet, and the assertion below shows that this event
        // is not queued and run later either.
        fragment.executeEvent(dropped);

        addTo(Robolectric.setupActivity(HostActivity.class), fragment);
        CountingEvent event = new CountingEvent(fragment);
        fragment.executeEvent(event);

        assertEquals(0, dropped.runs);
        assertEquals(1, event.runs);
    }

    @Test
    public void recreatedFragmentGetsItsEventBackFromSavedState() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        TestFragment fragment = new TestFragment();
        addTo(controller.get(), fragment);
        // The factory builds the event, which runs once right away.
        CountingEvent event = fragment.startAccessEvent(fragment, CountingEvent.class, "p",
                (owner, param) -> new CountingEvent(owner));

        // Rebuilds the activity, and the fragment manager restores the fragment under the tag "f".
        controller.recreate();
        TestFragment recreated = (TestFragment) controller.get().getSupportFragmentManager().findFragmentByTag("f");
        // This factory throws, so the test fails if the event is built again rather than handed
        // back from saved state.
        CountingEvent restored = recreated.startAccessEvent(recreated, CountingEvent.class, "p",
                (owner, param) -> { throw new AssertionError("created again"); });

        assertEquals(1, event.runs);
        assertEquals(1, restored.runs);
        // The restored event is bound to the new fragment instance, not the destroyed one.
        assertSame(recreated, restored.getOwner());
    }

    private static void addTo(HostActivity activity, TestFragment fragment) {
        // commitNow adds the fragment synchronously, so it is attached when this returns.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
    }

    public static class TestFragment extends AbstractAccessFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Passing savedInstanceState here is what lets the recreation test get its event back.
            watchDetachable(this, savedInstanceState);
        }
    }

    /**
     * Counts its access calls in runs, and hands back the owning fragment as its call handler.
     */
    static class CountingEvent extends FragmentAccessEvent<TestFragment, Object> {
        int runs;

        CountingEvent(TestFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) {
            runs++;
        }

        @NonNull
        @Override
        protected Object getCallHandler(@NonNull TestFragment owner) {
            return owner;
        }
    }

    /**
     * No data manager is located at start yet, so the host's executor goes without one.
     */
    public static class HostActivity extends BaseMailActivity implements AccessListener {
        @Override
        public AccessExecutor provideAccessExecutor() {
            // The executor is built with this activity and a null second argument.
            return new AccessExecutor(this, null);
        }

        /**
         * The listener methods do nothing, so no denial path changes the counts the tests check.
         */
        public void onAccessibilityException(AccessCallBack cb) { }
        public void onDataManagerNotReady(AccessCallBack cb, DataManager dataManager) { }
        public void onAuthAccessDenied(AccessCallBack cb, MailboxProfile deniedProfile) { }
        public void onCannotResolveFolder(AccessCallBack cb, long folderId) { }
        public void onFolderAccessDenied(AccessCallBack cb, MailBoxFolder folder) { }
        public void onActivityNotResumed(AccessCallBack cb) { }
        public void onPermissionDenied(AccessCallBack cb, List<Permission> permissions) { }
        public void onPinAccessDenied(AccessCallBack cb) { }
    }
}
