package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.cmd.server.BaseServerCommand;
import ru.pelraro.data.cmd.server.MailAuthorization;
import ru.pelraro.data.cmd.server.ServerCommandEmailParams;
import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Hands a saved mail to the server: sent to its addresses, or with the DRAFT reason kept in the
 * drafts. A mail with a send date is sent by the server at that time. OK carries the id the server
 * gave the mail.
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "messages", "send"})
public class SendMessageCmd extends BaseServerCommand<SendMessageCmd.Params, String> {

    public SendMessageCmd(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected String onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            return new JSONObject(response.getResponseBody()).getString("id");
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "to")
        private final String to;
        @Param(method = HttpMethod.POST, name = "cc")
        private final String cc;
        @Param(method = HttpMethod.POST, name = "bcc")
        private final String bcc;
        @Param(method = HttpMethod.POST, name = "subject")
        private final String subject;
        @Param(method = HttpMethod.POST, name = "body_plain")
        private final String bodyPlain;
        @Param(method = HttpMethod.POST, name = "body_html")
        private final String bodyHtml;
        @Param(method = HttpMethod.POST, name = "reply_to_id")
        private final String sendingModeMessageId;
        @Param(method = HttpMethod.POST, name = "send_date")
        private final Long sendDate;
        @Param(method = HttpMethod.POST, name = "draft")
        private final Integer draft;
        // FORWARD: the mail of reply_to_id goes with its files; REDIRECT: that mail itself goes on
        @Param(method = HttpMethod.POST, name = "send_type")
        private final String sendType;
        // Value is taken from getAttaches(): the ids of the uploaded files
        @Param(method = HttpMethod.POST, name = "attaches", useGetter = true)
        private final List<AttachPersistInfo> attaches;

        public Params(MailboxContext mailboxContext, SendMessagePersistParamsImpl params) {
            super(mailboxContext);
            to = params.getTo();
            cc = params.getCc();
            bcc = params.getBcc();
            subject = params.getSubject();
            bodyPlain = params.getMessageBodyPlain();
            bodyHtml = params.getMessageBodyHtml();
            sendingModeMessageId = params.getSendingModeMessageId();
            sendDate = params.getSendDate() > 0 ? params.getSendDate() : null;
            draft = params.getSendMessageReason() == SendMessageReason.DRAFT ? 1 : null;
            attaches = params.getAttachInfos();
            sendType = params.getSendMessageType() == null ? null : params.getSendMessageType().name();
        }

        /**
         * The ids of the attachments' uploaded files, read when the request is made (after the
         * uploads); null for a mail without attachments.
         */
        public String getAttaches() {
            List<String> ids = new ArrayList<>();
            for (AttachPersistInfo attach : attaches) {
                ids.add(attach.getFileId());
            }
            return ids.isEmpty() ? null : TextUtils.join(",", ids);
        }
    }
}
