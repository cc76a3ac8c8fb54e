package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Loads the status (the page of mails) of several folders in one request, newest first in each;
 * OK carries the mails of all of them, each knowing its folder. The body is read as the mail
 * list's: {"messages": [{"id", "folder", ...}, ...]}.
 */
@UrlPath(segments = {"api", "v1", "messages", "smart_status"})
public class BatchSmartStatusCommand<ID> extends GetMailListRequest {

    public BatchSmartStatusCommand(Context context, Params<ID> params) {
        super(context, params);
    }

    public static class Params<ID> extends GetMailListRequest.Params {

        // Value is taken from getContainers(): "folder:offset:limit" of each folder, comma-separated
        @Param(method = HttpMethod.GET, name = "containers", useGetter = true)
        private final List<ContainerParams> containers;

        // Value is taken from getDevice(): the device info as a JSON object
        @Param(method = HttpMethod.GET, name = "device", useGetter = true)
        private final Map<String, String> device;

        /**
         * The folders' pages to load, in the mailbox of the load params.
         */
        public Params(LoadMailsParams<ID> loadMailsParams, List<ContainerParams> containers, Map<String, String> device,
                      RequestInitiator initiator) {
            super(loadMailsParams.getMailboxContext(), null, null, null, loadMailsParams.getOffset(), loadMailsParams.getLimit(), initiator);
            this.containers = containers;
            this.device = device;
        }

        public String getContainers() {
            StringBuilder value = new StringBuilder();
            for (ContainerParams container : containers) {
                if (value.length() > 0) {
                    value.append(',');
                }
                value.append(container.folderId).append(':').append(container.offset).append(':').append(container.limit);
            }
            return value.toString();
        }

        public String getDevice() {
            return new JSONObject(device).toString();
        }

        /**
         * One folder's page: its id, the offset and the number of mails.
         */
        public static class ContainerParams {

            private final long folderId;
            private final int offset;
            private final int limit;

            public ContainerParams(long folderId, int offset, int limit) {
                this.folderId = folderId;
                this.offset = offset;
                this.limit = limit;
            }
        }
    }
}
