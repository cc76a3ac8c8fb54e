/*
 * Sets or clears bits in the local-changes bitmask of chosen mail messages of one account, on the
 * executor named DATABASE. A FlagParams comes from one of its factories and carries four things:
 * the mailbox, the message ids, a ThreadSelector whose mask supplies the bits, and a FlagOperation
 * that decides how those bits merge. onExecute loads the matching messages, rewrites each bitmask
 * through that operation and saves each row with its own update, adding up the update counts.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.ThreadSelector;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SetMessagesFlagCommand")
public class SetMessagesFlagCommand extends DatabaseCommand<SetMessagesFlagCommand.FlagParams, MailMessage, Integer> {

    public SetMessagesFlagCommand(Context context, FlagParams params) {
        super(context, MailMessage.class, params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext applicationContext) {
        return applicationContext.getExecutor("DATABASE");
    }

    @Override
    public CommandResult.Result2<MailMessage, Integer> onExecute(Dao<MailMessage, Integer> dao) throws SQLException {

        // Restricting by the profile login means listed ids that belong to another account are
        // never loaded or changed.
        String login = getParams().getMailbox().getProfile().getLogin();
        // The cast makes the String[] of ids serve as the varargs list of values for the in()
        // clause.
        List<MailMessage> messages = dao.queryBuilder()
                .where()
                .in("_id", (Object[]) getParams().getMessageIds())
                .and()
                .eq("account", login)
                .query();

        // Sum of the counts returned by each update; it stays 0 when nothing matches, for example
        // with an empty id array.
        int changedRows = 0;

        // The mask is read once from the selector and applied to every loaded message.
        int flag = getParams().getFilter().getMask();
        for (MailMessage message : messages) {
            // Example: bitmask 0b0101 with mask 0b0100 stays 0b0101 under SetFlagOperation and
            // becomes 0b0001 under ClearFlagOperation.
            message.setLocalChangesBitmask(getParams().getOperation().combine(
                    message.getLocalChangesBitmask(),
                    flag));
            changedRows += dao.update(message);
        }

        return new CommandResult.Result2<>(changedRows);
    }

    /**
     * Keeps only the bits of changes that are not in flag.
     */
    private static class ClearFlagOperation extends FlagOperation {

        @Override
        int combine(int changes, int flag) {
            return changes & ~flag;
        }
    }

    /**
     * Turns on every bit of flag while keeping the bits already in changes.
     */
    private static class SetFlagOperation extends FlagOperation {

        @Override
        int combine(int changes, int flag) {
            return changes | flag;
        }
    }

    /**
     * Equality and hash depend only on the runtime class, so two separately built operations of
     * the same kind are equal; FlagParams.equals and hashCode rely on this.
     */
    private static abstract class FlagOperation {

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return obj != null && getClass() == obj.getClass();
        }

        @Override
        public int hashCode() {
            return getClass().hashCode();
        }

        abstract int combine(int changes, int flag);
    }

    public static class FlagParams {

        private final MailboxContext mailbox;
        private final String[] messageIds;
        private final ThreadSelector filter;
        private final FlagOperation operation;

        /**
         * The id array is copied, so later changes to the caller's array do not reach the command;
         * a null array throws NullPointerException here.
         */
        private FlagParams(MailboxContext mailbox, ThreadSelector filter, FlagOperation operation, String[] messageIds) {
            this.mailbox = mailbox;
            this.messageIds = Arrays.copyOf(messageIds, messageIds.length);
            this.filter = filter;
            this.operation = operation;
        }

        public static FlagParams setFlags(MailboxContext mailbox, int flag, String[] messageIds) {
            // The selector has only this flag set to true, and its mask becomes the bits that are
            // combined into each message.
            ThreadSelector filer = new ThreadSelector.Builder().setFlag(flag, true).build();
            return new FlagParams(mailbox, filer, new SetFlagOperation(), messageIds);
        }

        public static FlagParams clearFlags(MailboxContext mailbox, int flag, String[] messageIds) {
            // Builds the same selector as setFlags; only the ClearFlagOperation makes the result
            // differ.
            ThreadSelector filer = new ThreadSelector.Builder().setFlag(flag, true).build();
            return new FlagParams(mailbox, filer, new ClearFlagOperation(), messageIds);
        }

        /**
         * Builds the selector from several flags at once, and the operation is always a clear.
         */
        public static FlagParams clearFlagsByIds(MailboxContext mailbox, int[] flag, String[] messageIds) {
            ThreadSelector filer = new ThreadSelector.Builder().setFlags(flag, true).build();
            return new FlagParams(mailbox, filer, new ClearFlagOperation(), messageIds);
        }

        public ThreadSelector getFilter() {
            return filter;
        }

        public MailboxContext getMailbox() {
            return mailbox;
        }

        /**
         * Returns a new copy on each call, so callers cannot change the stored ids.
         */
        public String[] getMessageIds() {
            return Arrays.copyOf(messageIds, messageIds.length);
        }

        public FlagOperation getOperation() {
            return operation;
        }

        /**
         * Ids are compared element by element, and the selector, operation and mailbox through
         * their own equals.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            FlagParams that = (FlagParams) obj;
            return Arrays.equals(messageIds, that.messageIds) &&
                    filter.equals(that.filter)
                    && operation.equals(that.operation)
                    && mailbox.equals(that.mailbox);
        }

        @Override
        public int hashCode() {
            int result = Arrays.hashCode(messageIds);
            result = 31 * result + filter.hashCode();
            result = 31 * result + mailbox.hashCode();
            result = 31 * result + operation.hashCode();
            return result;
        }
    }
}
