/*
 * Checks what AccessExecutor does when an event's access step fails the auth check because the
 * device has no account. The event must not be marked as run, and onAuthAccessDenied must be
 * called on the host listener instead. The host is a dynamic proxy that records the name of every
 * method called on it, so the test sees both which callback fired and that no other did.
 */
package ru.pelraro.logic.content;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.content.impl.AccessValidator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.BaseMailboxContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AccessEventTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withoutAccountTheEventGoesToItsHostInsteadOfRunning() {
        final List<String> hostCalls = new ArrayList<>();
        final AccessListener host = (AccessListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{AccessListener.class}, (proxy, method, args) -> hostCalls.add(method.getName()));
        AuthCheckedEvent event = new AuthCheckedEvent(() -> host);

        // The same event is passed for both parameters of execute, and the executor's second
        // constructor argument is null.
        new AccessExecutor(host, null).execute(event, event);

        assertFalse(event.ran);
        assertEquals("[onAuthAccessDenied]", hostCalls.toString());
    }

    /**
     * Support fragments need the lifecycle runtime, which the test class path lacks, and no data
     * manager is located at start yet; the owner is a plain Attachable and the mailbox is built here.
     */
    private class AuthCheckedEvent extends BaseAccessEvent<Attachable, Runnable> {
        boolean ran;

        AuthCheckedEvent(Attachable owner) {
            super(owner);
        }

        @Override
        public Context getAppContext() {
            return app;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // This test adds no device account, so checkAuth is expected to throw before the line
            // setting ran is reached.
            new AccessValidator(getAppContext(), new BaseMailboxContext(new MailboxProfile("user@localhost")), null)
                    .checkAuth();
            ran = true;
        }

        @NonNull
        @Override
        protected Runnable getCallHandler(@NonNull Attachable owner) {
            return () -> { };
        }
    }
}
