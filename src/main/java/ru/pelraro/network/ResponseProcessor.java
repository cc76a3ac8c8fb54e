package ru.pelraro.network;

import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Reads an API's status out of a server's answer and hands the answer to the delegate: status 200
 * to onResponseOk, 423 (the folder is locked) to onFolderAccessDenied, any other to onError. A
 * request that failed before an answer came is an ERROR carrying the exception.
 */
public abstract class ResponseProcessor {

    public static final int STATUS_OK = 200;
    public static final int STATUS_FOLDER_LOCKED = 423;

    private final NetworkCommand.Response response;
    private final NetworkCommand.Delegate delegate;

    public ResponseProcessor(NetworkCommand.Response response, NetworkCommand.Delegate delegate) {
        this.response = response;
        this.delegate = delegate;
    }

    public NetworkCommand.Response getResponse() {
        return response;
    }

    public CommandStatus<?> process() {
        if (response.getError() != null) {
            return new CommandStatus.ERROR<>(response.getError());
        }
        int status;
        NetworkCommand.Response content;
        try {
            status = readStatus();
            content = readContent();
        } catch (NetworkCommand.PostExecuteException e) {
            return new CommandStatus.ERROR<>(e);
        }
        if (status == STATUS_OK) {
            return delegate.onResponseOk(content);
        }
        if (status == STATUS_FOLDER_LOCKED) {
            return delegate.onFolderAccessDenied();
        }
        return delegate.onError(status, content);
    }

    /**
     * The API's status of the answer.
     */
    protected abstract int readStatus() throws NetworkCommand.PostExecuteException;

    /**
     * The answer with the API's data as its body.
     */
    protected abstract NetworkCommand.Response readContent() throws NetworkCommand.PostExecuteException;
}
