/*
 * Exercises the Arbiter that runs mail commands. A command's code runs on the executor it selects,
 * and its observer is called on the main looper. Failures reach onError. Cancelling an observable,
 * or resetting the arbiter, cancels the running command and skips queued ones. DatabaseStep
 * records the thread it ran on. BlockingStep holds the DATABASE executor until cancelled. Recorder
 * keeps the last callback's outcome and thread. Main-thread callbacks are only checked after the
 * Robolectric main looper is idled, because they are posted there.
 */
package ru.pelraro.arbiter;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import ru.pelraro.logic.cmd.ResultCallbackCommand;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandObservable;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArbiterTest {

    /**
     * Obtained from the test application before each test.
     */
    private Arbiter arbiter;

    @Before
    public void setUp() {
        arbiter = Arbiter.from(RuntimeEnvironment.getApplication());
    }

    @Test
    public void commandRunsOnItsExecutorAndTheObserverGetsTheStatusOnTheMainThread() throws Exception {
        DatabaseStep step = new DatabaseStep(new CommandStatus.OK<>("loaded"));
        ResultCallbackCommand command = new ResultCallbackCommand();
        command.addCommand(step);
        Recorder recorder = new Recorder();

        // get waits up to five seconds for the background work, but the observer's callback is
        // only posted to the main looper, so it has not run yet.
        command.execute(arbiter).observe(CommandExecutors.mainThread(), recorder).get(5, TimeUnit.SECONDS);
        assertNull("delivered on the main looper only", recorder.outcome);
        // Running the posted tasks delivers the outcome to the Recorder.
        shadowOf(Looper.getMainLooper()).idle();

        // The "Database" thread name shows the step ran on the executor that selectCodeExecutor
        // chose.
        assertTrue(step.thread.startsWith("Database"));
        assertEquals("loaded", ((CommandStatus.OK<?>) recorder.outcome).getData());
        assertEquals(Looper.getMainLooper().getThread(), recorder.thread);
    }

    @Test
    public void failingCommandReachesOnError() throws Exception {
        ResultCallbackCommand command = new ResultCallbackCommand();
        // A null status makes DatabaseStep throw IllegalStateException from onExecute.
        command.addCommand(new DatabaseStep(null));
        Recorder recorder = new Recorder();

        CommandObservable<Object> observable = command.execute(arbiter).observe(CommandExecutors.mainThread(), recorder);
        // get rethrows the command's failure wrapped in ExecutionException. It is caught only so
        // the test can go on to check the callback.
        try {
            observable.get(5, TimeUnit.SECONDS);
        } catch (ExecutionException expected) {
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(String.valueOf(recorder.outcome), recorder.outcome instanceof IllegalStateException);
    }

    @Test
    public void cancelledGroupReachesOnCancelledAndSkipsTheRest() throws Exception {
        BlockingStep running = new BlockingStep();
        DatabaseStep skipped = new DatabaseStep(new CommandStatus.OK<>());
        CommandGroup group = new CommandGroup();
        group.addCommand(running);
        group.addCommand(skipped);
        Recorder recorder = new Recorder();

        CommandObservable<Object> observable = group.execute(arbiter).observe(CommandExecutors.mainThread(), recorder);
        // Cancels only once the first step is inside onExecute, so the cancellation hits a running
        // command rather than a queued one.
        assertTrue(running.started.await(5, TimeUnit.SECONDS));
        observable.cancel();
        // Waiting for idle lets onCancelled release the blocked step and the group wind down
        // before the looper is drained.
        assertTrue(arbiter.awaitIdle(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("cancelled", recorder.outcome);
        assertTrue(running.isCancelled());
        // The group's second step never ran, so it recorded no thread.
        assertNull(skipped.thread);
    }

    @Test
    public void resetCancelsTheWaitingCommands() throws Exception {
        BlockingStep running = new BlockingStep();
        // The blocking step occupies the DATABASE executor, so the next step stays queued behind
        // it.
        running.execute(arbiter);
        assertTrue(running.started.await(5, TimeUnit.SECONDS));
        DatabaseStep waiting = new DatabaseStep(new CommandStatus.OK<>());
        CommandObservable<CommandStatus<?>> queued = waiting.execute(arbiter);

        // Cancels both the queued command and the running one, whose onCancelled releases its
        // latch so the arbiter can become idle.
        arbiter.reset();

        assertTrue(queued.isCancelled());
        assertTrue(running.isCancelled());
        assertTrue(arbiter.awaitIdle(5, TimeUnit.SECONDS));
        assertNull(waiting.thread);
    }

    /**
     * Answers its status on the "DATABASE" executor; without a status it fails.
     */
    private static class DatabaseStep extends MailCommand<CommandStatus<?>, CommandStatus<?>> {
        /**
         * Name of the thread that ran onExecute; stays null if the step never ran. It is volatile
         * because it is written on the executor thread and read by the test.
         */
        volatile String thread;

        DatabaseStep(CommandStatus<?> status) {
            super(status);
        }

        @Override
        protected CommandStatus<?> onExecute(CommandContext context) {
            thread = Thread.currentThread().getName();
            if (getParams() == null) {
                throw new IllegalStateException("no status");
            }
            return getParams();
        }

        @Override
        protected CommandExecutor selectCodeExecutor(CommandContext context) {
            return context.getExecutor("DATABASE");
        }
    }

    /**
     * Holds the "DATABASE" executor until it is cancelled.
     */
    private static class BlockingStep extends DatabaseStep {
        /**
         * started is counted down on entry to onExecute. released lets onExecute go on, through
         * onCancelled or after its five second wait runs out.
         */
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch released = new CountDownLatch(1);

        BlockingStep() {
            super(new CommandStatus.OK<>());
        }

        @Override
        protected CommandStatus<?> onExecute(CommandContext context) {
            started.countDown();
            try {
                released.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the executor thread still sees it.
                Thread.currentThread().interrupt();
            }
            // Then answers as DatabaseStep does: it records the thread and returns the OK status.
            return super.onExecute(context);
        }

        @Override
        protected void onCancelled() {
            released.countDown();
        }
    }

    /**
     * Keeps only the latest callback's value and the thread that called it. The fields are
     * volatile because callbacks write them and the test reads them.
     */
    private static class Recorder implements CommandObservable.CommandCallback<Object> {
        volatile Object outcome;
        volatile Thread thread;

        @Override
        public void onDone(Object result) {
            record(result);
        }

        @Override
        public void onCancelled() {
            // Cancellation carries no value, so the string "cancelled" is recorded as its outcome.
            record("cancelled");
        }

        @Override
        public void onError(Exception e) {
            record(e);
        }

        private void record(Object value) {
            outcome = value;
            thread = Thread.currentThread();
        }
    }
}
