package ru.pelraro.logic.cmd;

import ru.pelraro.data.cmd.server.BaseServerCommandParams;
import ru.pelraro.logic.content.MailboxContext;

/**
 * Which page of mail items to load: the container (a folder id, a thread, a search), the offset
 * and the number of items, in a mailbox.
 */
public class LoadMailsParams<ID> extends BaseServerCommandParams {

    private final ID containerId;
    private final int offset;
    private final int limit;
    private final boolean userInitiated;
    private final boolean cacheOnly;

    public LoadMailsParams(MailboxContext mailboxContext, ID containerId, int offset, int limit) {
        this(mailboxContext, containerId, offset, limit, false, false);
    }

    /**
     * @param userInitiated whether the user asked for the load (else a background refresh)
     * @param cacheOnly     whether only the stored mails are wanted, without asking the server
     */
    public LoadMailsParams(MailboxContext mailboxContext, ID containerId, int offset, int limit,
                           boolean userInitiated, boolean cacheOnly) {
        super(mailboxContext);
        this.containerId = containerId;
        this.offset = offset;
        this.limit = limit;
        this.userInitiated = userInitiated;
        this.cacheOnly = cacheOnly;
    }

    public ID getContainerId() {
        return containerId;
    }

    public String getAccount() {
        return getMailboxContext().getProfile().getLogin();
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isUserInitiated() {
        return userInitiated;
    }

    public boolean isCacheOnly() {
        return cacheOnly;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        LoadMailsParams<?> that = (LoadMailsParams<?>) o;
        return offset == that.offset && limit == that.limit
                && (containerId != null ? containerId.equals(that.containerId) : that.containerId == null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (containerId != null ? containerId.hashCode() : 0);
        result = 31 * result + offset;
        result = 31 * result + limit;
        return result;
    }
}
