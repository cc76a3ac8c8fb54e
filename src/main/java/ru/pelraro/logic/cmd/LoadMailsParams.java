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

    public LoadMailsParams(MailboxContext mailboxContext, ID containerId, int offset, int limit) {
        super(mailboxContext);
        this.containerId = containerId;
        this.offset = offset;
        this.limit = limit;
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
