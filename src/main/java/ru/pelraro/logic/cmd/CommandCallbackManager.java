/*
 * Runs queued commands and hands each result to registered listeners, bound either to one command
 * instance or to every command of a class. Each registration becomes a processor in an ordered
 * list guarded by this object's lock. After each command runs, onExecuteCommand walks a snapshot
 * of that list and lets each processor match the command and call its listener with a fresh
 * CommandScheduler. Through the scheduler a listener can queue more commands, with or without
 * their own listener, or stop the walk. Instance processors are dropped once their command has
 * run, while class processors remain.
 */
package ru.pelraro.logic.cmd;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.annotation.Nullable;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;

public class CommandCallbackManager extends MailCommandBase {

    /**
     * The returned handle only stores its processor; CallbackSubscription declares no methods.
     */
    private class SubscriptionImpl implements CallbackSubscription {

        private final CallbackProcessor<?, ?> processor;

        public SubscriptionImpl(CallbackProcessor<?, ?> processor) {
            this.processor = processor;
        }

    }

    /**
     * A new scheduler is made for each executed command, so a stop affects only the dispatch of
     * that one command's result.
     */
    private class CommandSchedulerImpl implements CommandScheduler {

        private boolean stopped;

        @Override
        public <C extends MailCommand<?, R>, R> CallbackSubscription addCommandWithCallback(C command, CommandCompletionListener<C, R> callback) {
            // Resolves to the enclosing manager's two-argument addCommand, so the command and its
            // listener are registered together.
            return addCommand(command, callback);
        }

        @Override
        public void addCommand2(MailCommand<?, ?> command) {
            CommandCallbackManager.this.addCommand(command);
        }

        @Override
        public synchronized void stop() {
            stopped = true;
        }

        public synchronized boolean isStopped() {
            return stopped;
        }
    }

    public interface CallbackSubscription {
    }

    public interface CommandCompletionListener<C extends MailCommand<?, ? extends R>, R> {
        void onCommandComplete(CommandScheduler commandScheduler, C command, R result);
    }

    public interface CommandScheduler {
        <C extends MailCommand<?, R>, R> CallbackSubscription addCommandWithCallback(C command, CommandCompletionListener<C, R> callback);
        void stop();
        void addCommand2(MailCommand<?, ?> command);
    }

    private final LinkedList<CallbackProcessor<?, ?>> mCommandProcessors = new LinkedList<>();

    /**
     * The listener fires when this exact instance runs, and its processor is removed right after
     * that run.
     */
    public <C extends MailCommand<?, R>, R> CallbackSubscription addCommand(C command, CommandCompletionListener<C, R> listener) {
        CallbackProcessor<?, ?> commandProcessor = new InstanceCallbackProcessor<>(command, listener);
        // The processor and its command are registered under the same lock.
        synchronized (this) {
            insertProcessor(commandProcessor);
            addCommand(command);
        }

        return new SubscriptionImpl(commandProcessor);
    }

    /**
     * Queues nothing. The listener fires for each later executed command that is an instance of
     * the class or a subclass, and this class never removes the processor.
     */
    public <C extends MailCommand<?, R>, R> CallbackSubscription registerCallback(Class<? extends C> commandClazz, CommandCompletionListener<? super C, R> listener) {
        CallbackProcessor<?, ?> commandProcessor = new ClassCallbackProcessor<>(commandClazz, listener);
        synchronized (this) {
            insertProcessor(commandProcessor);
        }
        return new SubscriptionImpl(commandProcessor);
    }

    // Inserts after the last processor that should precede the new one, otherwise at the head.
    private void insertProcessor(CallbackProcessor<?, ?> processor) {
        // With [class A] listed, an instance processor for a command of class A goes after it
        // because 1 >= 0. A second class-A processor then goes after the first (1 >= 1) but before
        // the instance one (0 >= 1 fails), giving [class A, class A, instance A].
        ListIterator<CallbackProcessor<?, ?>> iterator = mCommandProcessors.listIterator(mCommandProcessors.size());
        while (iterator.hasPrevious()) {
            if (iterator.previous().shouldPrecede(processor)) {
                iterator.next(); // step over the matched processor so the new one goes after it
                iterator.add(processor);
                return;
            }
        }
        mCommandProcessors.addFirst(processor);
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        T original = super.onExecuteCommand(command, context);

        // Callbacks run over a copy of the processors, so they may register new ones meanwhile.
        // A callback may stop the remaining processors from being invoked.
        CommandSchedulerImpl commandScheduler = new CommandSchedulerImpl();
        for (CallbackProcessor<?, ?> processor : copyProcessorsList()) {
            //noinspection unchecked
            processor.process(command, original, commandScheduler);
            // Processors after a stop are skipped for this command. Instance processors for the
            // command are still removed below, so a skipped instance listener never runs.
            if (commandScheduler.isStopped()) {
                break;
            }
        }

        // The command has run, so processors bound to this exact instance are done.
        removeInstanceProcessors(command);

        return (T) original;
    }

    /**
     * Matches by identity, so another instance of the same class keeps its processors.
     */
    private synchronized void removeInstanceProcessors(MailCommand<?, ?> command) {
        ListIterator<CallbackProcessor<?, ?>> iterator = mCommandProcessors.listIterator();
        while (iterator.hasNext()) {
            CallbackProcessor<?, ?> processor = iterator.next();
            if (processor instanceof InstanceCallbackProcessor
                    && ((InstanceCallbackProcessor<?, ?>) processor).command == command) {
                iterator.remove();
            }
        }
    }

    @NonNull
    private synchronized List<CallbackProcessor<?, ?>> copyProcessorsList() {
        return new ArrayList<>(mCommandProcessors);
    }

    private static abstract class CallbackProcessor<C extends MailCommand<?, R>, R> {

        private final CommandCompletionListener<? super C, ? super R> callback;

        protected CallbackProcessor(CommandCompletionListener<? super C, ? super R> callback) {
            this.callback = callback;
        }

        public abstract <T> void process(MailCommand<?, T> command, T result, CommandScheduler commandScheduler);

        public abstract Class<? extends MailCommand> getCommandClass();

        public abstract int getPriority();

        protected CommandCompletionListener<? super C, ? super R> getCallback() {
            return callback;
        }

        /**
         * For the same class, the higher or equal priority goes first, so class processors (1)
         * precede instance ones (0) and equal priorities keep registration order. For different
         * classes, a supertype's processor precedes its subtype's, and unrelated classes never
         * precede each other.
         */
        public boolean shouldPrecede(CallbackProcessor<?, ?> processor) {
            if (getCommandClass().equals(processor.getCommandClass())) {
                return getPriority() >= processor.getPriority();
            } else {
                return getCommandClass().isAssignableFrom(processor.getCommandClass());
            }
        }
    }

    private static class InstanceCallbackProcessor<R, C extends MailCommand<?, R>> extends CallbackProcessor<C, R> {

        private C command;

        protected InstanceCallbackProcessor(C command, CommandCompletionListener<? super C, ? super R> callback) {
            super(callback);
            this.command = command;
        }

        @Override
        public Class<? extends MailCommand> getCommandClass() {
            // Uses the runtime class of the bound command, which can be a subclass of the
            // listener's declared type.
            return command.getClass();
        }

        @Override
        public int getPriority() {
            return 0;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> void process(MailCommand<?, T> c, T result, CommandScheduler commandScheduler) {
            // Identity check: an equal but distinct command does not trigger this listener.
            if (c == command) {
                getCallback().onCommandComplete(commandScheduler, this.command, (R) result);
            }
        }
    }

    private static class ClassCallbackProcessor<R, C extends MailCommand<?, R>> extends CallbackProcessor<C, R> {

        private Class<? extends MailCommand<?, R>> commandClass;

        protected ClassCallbackProcessor(Class<? extends MailCommand<?, R>> commandClass, CommandCompletionListener<? super C, ? super R> callback) {
            super(callback);
            this.commandClass = commandClass;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> void process(MailCommand<?, T> command, T result, CommandScheduler commandScheduler) {
            // isInstance also matches subclasses of the registered class.
            if (commandClass.isInstance(command)) {
                ((CommandCompletionListener<MailCommand<?, R>, R>) getCallback()).onCommandComplete(commandScheduler, (MailCommand<?, R>) command, (R) result);
            }
        }

        @Override
        public Class<? extends MailCommand> getCommandClass() {
            return commandClass;
        }

        @Override
        public String toString() {
            return "Class processor " + commandClass.getSimpleName() + " by " + getCallback().getClass().getSimpleName();
        }

        @Override
        public int getPriority() {
            return 1;
        }
    }
}
