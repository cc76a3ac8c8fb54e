package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * A server load of a page of a container's mails (a search's) whose OK status carries a
 * {@link Result}: the loaded mails and the container as the load left it, with the number of
 * mails the server has given so far (the page's offset and the mails of the page).
 */
public abstract class LoadContainersCommand<C, T, R> extends SyncCommand<C, T, R> {

    private final LoadMailsParams<C> params;

    protected LoadContainersCommand(Context context, LoadMailsParams<C> params, RequestInitiator initiator) {
        super(context, params, initiator);
        this.params = params;
    }

    /**
     * The container with its server count set.
     */
    protected abstract C updateContainer(C container, int serverItemsCount);

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        CommandStatus<?> status = super.onExecute(context);
        if (!(status instanceof CommandStatus.OK) || status instanceof CommandStatus.NOT_MODIFIED) {
            return status;
        }
        ResultCheckNewHolder<?, ?> holder = (ResultCheckNewHolder<?, ?>) status.getData();
        C container = updateContainer(params.getContainerId(), params.getOffset() + holder.getItems().size());
        return new CommandStatus.OK<>(new Result<>(Collections.singletonList(container), holder.getItems(), holder.getId()));
    }

    public static class Result<C, T> extends ResultCheckNewHolder<T, Long> {
        private final List<C> containers;

        public Result(List<C> containers, List<T> items, long id) {
            super(items, id);
            this.containers = containers;
        }

        public List<C> getContainers() {
            return containers;
        }
    }
}
