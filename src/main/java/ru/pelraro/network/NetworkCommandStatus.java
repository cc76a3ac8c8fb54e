package ru.pelraro.network;

import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * The errors a request to a server can end with, besides the plain CommandStatus ones.
 */
public class NetworkCommandStatus {

    /**
     * The server did not accept the account's credentials.
     */
    public static class NO_AUTH extends CommandStatus.ERROR<AuthInfo> {
        public NO_AUTH(AuthInfo authInfo) {
            super(authInfo);
        }

        public AuthInfo getAuthInfo() {
            return getData();
        }
    }

    /**
     * The session of the account has expired.
     */
    public static class BAD_SESSION extends CommandStatus.ERROR<AuthInfo> {
        public BAD_SESSION(AuthInfo authInfo) {
            super(authInfo);
        }

        public AuthInfo getAuthInfo() {
            return getData();
        }
    }

    public static class AUTH_CANCELLED extends CommandStatus.ERROR<Void> {
    }

    public static class ERROR_INVALID_LOGIN extends CommandStatus.ERROR<Void> {
    }

    public static class BAD_REQUEST extends CommandStatus.ERROR<Void> {
    }

    public static class ERROR_RETRY_LIMIT_EXCEEDED extends CommandStatus.ERROR<Void> {
    }

    /**
     * The folder is protected; the data is its id.
     */
    public static class FOLDER_ACCESS_DENIED extends CommandStatus.ERROR<Long> {
        public FOLDER_ACCESS_DENIED(Long folderId) {
            super(folderId);
        }
    }

    /**
     * The server sent the request elsewhere; the data is the new location.
     */
    public static class REDIRECT extends CommandStatus<String> {
        public REDIRECT(String location) {
            super(location);
        }
    }
}
