/*
 * Defines mail-specific command result statuses, each a subclass of a CommandStatus kind (ERROR,
 * SIMPLE_ERROR or NOT_EXECUTED) that fixes the payload type, such as a folder id, an attempt count
 * or a thread string. SimpleErrorStatusFactory turns a status name string into a factory whose
 * getStatus wraps data in an EXPANDED_SIMPLE_ERROR that keeps that name.
 */
package ru.pelraro.data.cmd.server;

import android.text.TextUtils;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.AccountItemParams;

public class MailCommandStatus {

    //this status means that the message doesn't exist
    public static class MESSAGE_NOT_EXIST extends CommandStatus.ERROR<Void> {
        public MESSAGE_NOT_EXIST() {
            super(null);
        }
    }

    /**
     * Adds the status name to a SIMPLE_ERROR; the private constructor means instances come only
     * from code nested in MailCommandStatus, chiefly SimpleErrorStatusFactory.
     */
    public static class EXPANDED_SIMPLE_ERROR<V> extends CommandStatus.SIMPLE_ERROR<V> {

        private final String name;

        private EXPANDED_SIMPLE_ERROR(String name, V data) {
            super(data);
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static class INVALID_SEND_DATE<V> extends EXPANDED_SIMPLE_ERROR<V> {

        /**
         * Private, so an INVALID_SEND_DATE is only built through
         * SimpleErrorStatusFactory.INVALID_SEND_DATE.getStatus.
         */
        private INVALID_SEND_DATE(String name, V data) {
            super(name, data);
        }
    }

    public static class FAILED_BACKEND_QUOTE<F> extends EXPANDED_SIMPLE_ERROR<F> {

        public FAILED_BACKEND_QUOTE(String name, F data) {
            super(name, data);
        }
    }

    public static class BANNERS_NOT_FOUND<V> extends CommandStatus.NOT_EXECUTED<V> {

        public BANNERS_NOT_FOUND(V data) {
            super(data);
        }
    }

    public static class ADS_POST_EXECUTE_ERROR<V> extends CommandStatus.ERROR<V> {
        public ADS_POST_EXECUTE_ERROR(V data) {
            super(data);
        }
    }

    public enum SimpleErrorStatusFactory {
        INVALID_SEND_DATE {
            @Override
            public <D> INVALID_SEND_DATE<D> getStatus(D data) {
                return new INVALID_SEND_DATE<>(this.name(), data);
            }
        },
        FAILED_BACKEND_QUOTE {
            @Override
            public <D> EXPANDED_SIMPLE_ERROR<D> getStatus(D data) {
                return new FAILED_BACKEND_QUOTE<>(this.name(), data);
            }
        },
        DEFAULT {
            @Override
            public <D> EXPANDED_SIMPLE_ERROR<D> getStatus(D data) {
                // Unmatched names land here, so the stored name is "DEFAULT", not the string that
                // was looked up.
                return new EXPANDED_SIMPLE_ERROR<>(this.name(), data);
            }
        };

        public abstract <D> EXPANDED_SIMPLE_ERROR<D> getStatus(D data);

        /**
         * Exact, case-sensitive match on constant names; TextUtils.equals accepts null, so null or
         * any unmatched value returns DEFAULT. Example: get("FAILED_BACKEND_QUOTE").getStatus(d)
         * yields a FAILED_BACKEND_QUOTE named "FAILED_BACKEND_QUOTE", while
         * get("failed_backend_quote") yields a plain EXPANDED_SIMPLE_ERROR named "DEFAULT".
         */
        public static SimpleErrorStatusFactory get(String val) {
            for (SimpleErrorStatusFactory statusFactory : values()) {
                if (TextUtils.equals(val, statusFactory.name())) {
                    return statusFactory;
                }
            }
            return DEFAULT;
        }
    }

    public static class ATTEMPTS_EXCEEDED extends CommandStatus.ERROR<Integer> {
        public ATTEMPTS_EXCEEDED(Integer attempts) {
            super(attempts);
        }
    }

    /**
     * This and the next two statuses declare no constructor, so they rely on the no-argument
     * constructor of CommandStatus.ERROR.
     */
    public static class IMAP_ACTIVATION_NOT_READY extends CommandStatus.ERROR<Void> {
    }

    public static class EMPTY_RESULT_ERROR extends CommandStatus.ERROR<Void> {
    }

    public static class STORAGE_UNAVAILABLE extends CommandStatus.ERROR<Exception> {

    }

    public static class MESSAGE_NOT_IN_THREAD extends CommandStatus.ERROR<String> {
        public MESSAGE_NOT_IN_THREAD(String data) {
            super(data);
        }
    }

    public static class THREAD_NOT_EXIST extends CommandStatus.ERROR<String> {

        /**
         * The no-argument form delegates with null thread data; INVALID_THREAD follows the same
         * pattern.
         */
        public THREAD_NOT_EXIST() {
            this(null);
        }

        public THREAD_NOT_EXIST(String data) {
            super(data);
        }
    }

    public static class INVALID_THREAD extends CommandStatus.ERROR<String> {

        public INVALID_THREAD() {
            this(null);
        }

        public INVALID_THREAD(String data) {
            super(data);
        }
    }

    /**
     * User has no free space in his cloud to perform an operation
     */
    public static class ERROR_CLOUD_IS_FULL extends CommandStatus.ERROR<Void> {
        public ERROR_CLOUD_IS_FULL() {
            super(null);
        }
    }

    //this status means that the folder doesn't exist on server
    public static class ERROR_FOLDER_NOT_EXIST extends CommandStatus.ERROR<Long> {
        /**
         * MailListRequestCommand returns this with the requested folder id when the parsed folder
         * list lacks that folder.
         */
        public ERROR_FOLDER_NOT_EXIST(Long targetFolderId) {
            super(targetFolderId);
        }
    }

    public static class ERROR_ATTACH_NOT_FOUND extends CommandStatus.ERROR<Void> {
        public ERROR_ATTACH_NOT_FOUND() {
            super(null);
        }
    }

    /**
     * Returned if the message wasn't found on the server.
     */
    public static class NO_MSG extends CommandStatus.ERROR<AccountItemParams<String>> {

        public NO_MSG(AccountItemParams<String> data) {
            super(data);
        }
    }

    //this status means that the message doesn't have the header

    public static class NO_HEADER extends CommandStatus.ERROR<Void> {

        public NO_HEADER() {
            super(null);
        }
    }

    //this status means that the message doesn't have body

    public static class NO_BODY extends CommandStatus.ERROR<Void> {
        public NO_BODY() {
            super(null);
        }
    }

    public static class SWITCH_TO_IMAP extends CommandStatus.ERROR<Void> {
        public SWITCH_TO_IMAP() {
            super(null);
        }
    }
}
