/*
 * Turns a subclass's annotations and params into an HTTP request and passes the response to a
 * response processor. onExecute first sets the User-Agent header. If the API has a token type, it
 * then runs that API's token command and adds a bearer header. Only after that does it build the
 * URL from the host, the path and the GET params, let onPrepareUrl adjust it, and send the body
 * from createRequestBody. Subclasses change the URL, the host or the body by overriding the
 * protected hooks, and read the reply in onPostExecuteRequest.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.network.Host;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.Param;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.UrlPath;
import ru.pelraro.network.api.ApiInterface;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * A server request built from its class's annotations: the host from {@link Host} (else the API's
 * host), the path from {@link UrlPath}, and the {@link Param} fields of its params, GET ones in the
 * query and POST ones in a form body (a request with POST params is a POST). A request of an API
 * with a token type first gets the account's token and sends it as a bearer token.
 */
@LogConfig(logLevel = Level.D, logTag = "BaseServerCommand")
public abstract class BaseServerCommand<P, R> extends ServerStatusChecker<P, R> {

    private static final Log LOG = Log.getLog(BaseServerCommand.class);

    public BaseServerCommand(Context context, P params) {
        super(context, params);
    }

    /**
     * Only params that extend BaseServerCommandParams carry a mailbox. For any other params, or
     * for null, this gives null, and getLogin and getFolderId then give null too.
     */
    public MailboxContext getMailboxContext() {
        P params = getParams();
        return params instanceof BaseServerCommandParams ? ((BaseServerCommandParams) params).getMailboxContext() : null;
    }

    @Override
    public String getLogin() {
        MailboxContext mailboxContext = getMailboxContext();
        return mailboxContext != null && mailboxContext.getProfile() != null ? mailboxContext.getProfile().getLogin() : null;
    }

    @Override
    protected Long getFolderId() {
        MailboxContext mailboxContext = getMailboxContext();
        return mailboxContext != null ? mailboxContext.getActiveFolderId() : null;
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        HostProvider hostProvider = getHostProvider();
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", hostProvider.getUserAgent());
        ApiInterface api = getApi();
        // A token status that is not OK becomes the command's own result, so no request is sent
        // without a token. An API without a token type skips this step and sends no Authorization
        // header.
        if (api != null && api.getTokenType() != null) {
            CommandStatus<?> tokenStatus = obtainToken(api, context);
            if (!statusOK(tokenStatus)) {
                return tokenStatus;
            }
            // getToken reads the token that obtainToken stored through setToken just before.
            headers.put("Authorization", "Bearer " + getToken());
        }
        Uri url;
        try {
            // onPrepareUrl may throw BadSessionException. That ends the command with BAD_SESSION
            // before any request is sent.
            url = onPrepareUrl(createUrlBuilder(hostProvider));
        } catch (BadSessionException e) {
            LOG.w("No session for " + getClass().getSimpleName() + ": " + e.getMessage());
            return new NetworkCommandStatus.BAD_SESSION(getAuthInfo());
        }
        // The response goes to the processor chosen by createResponseProcessor, and the status
        // that process() returns is the command's result.
        Response response = performRequest(url, headers, createRequestBody());
        return createResponseProcessor(response).process();
    }

    @SuppressWarnings("unchecked")
    private CommandStatus<?> obtainToken(ApiInterface api, CommandContext context) {
        MailCommand<?, CommandStatus<?>> tokenCommand = api.getApiFactory().createTokenCommand(getContext(), getLogin());
        try {
            // Runs the token command in the same CommandContext and blocks until it finishes. On
            // OK, the status data is cast to String and kept as the token for the header.
            CommandStatus<?> status = tokenCommand.execute(context).get();
            if (statusOK(status)) {
                setToken((String) status.getData());
            }
            return status;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that callers further up still see it; the command
            // then ends CANCELLED.
            Thread.currentThread().interrupt();
            return new CommandStatus.CANCELLED<>();
        } catch (ExecutionException e) {
            // Unwraps the ExecutionException so that ERROR carries the token command's real
            // failure.
            return new CommandStatus.ERROR<>(e.getCause());
        }
    }

    protected HostProvider getHostProvider() {
        Host host = findAnnotation(getClass(), Host.class);
        if (host != null) {
            return new HostProvider(getContext(), "host", host.scheme(), host.host());
        }
        if (getApi() != null) {
            return getApi().getApiFactory().createHostProvider(getContext());
        }
        return new ResourceHostProvider(getContext(), "mail_api", 
                aol.mail.login.app.R.string.mail_api_defualt_scheme, aol.mail.login.app.R.string.mail_api_default_host);
    }

    protected Uri.Builder createUrlBuilder(HostProvider hostProvider) {
        Host host = findAnnotation(getClass(), Host.class);
        // The @Host prefix is passed to the provider; with no @Host it is the empty string.
        Uri.Builder builder = hostProvider.getUrlBuilder(host != null ? host.prefix() : "");
        UrlPath path = findAnnotation(getClass(), UrlPath.class);
        if (path != null) {
            for (String segment : path.segments()) {
                builder.appendPath(segment);
            }
        }
        // Query params follow the path segments. For example, segments {"api","v1","x"} with a GET
        // param k=v give .../api/v1/x?k=v.
        for (String[] param : collectParams(HttpMethod.GET)) {
            builder.appendQueryParameter(param[0], param[1]);
        }
        return builder;
    }

    /**
     * The last change to the URL before the request is sent.
     */
    protected Uri onPrepareUrl(Uri.Builder builder) throws BadSessionException {
        return builder.build();
    }

    /**
     * The form body of the POST params; null when there are none (the request is then a GET).
     */
    protected String getPostBody() {
        List<String[]> params = collectParams(HttpMethod.POST);
        if (params.isEmpty()) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        for (String[] param : params) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Name and value are both percent-encoded with Uri.encode. For example, params (a, "b
            // c") and (d, "e") give a=b%20c&d=e.
            body.append(Uri.encode(param[0])).append('=').append(Uri.encode(param[1]));
        }
        return body.toString();
    }

    /**
     * What the request sends: by default the form body of the POST params.
     */
    protected RequestBody createRequestBody() {
        String body = getPostBody();
        return body == null ? null : new FormBody(body);
    }

    protected ResponseProcessor createResponseProcessor(Response response) {
        ApiInterface api = getApi();
        // With no API, the legacy processor is used. Both processors get the same delegate.
        return api != null ? api.getApiFactory().createResponseProcessor(response, getDelegate())
                : new LegacyResponseProcessor(response, getDelegate());
    }

    private List<String[]> collectParams(HttpMethod method) {
        List<String[]> result = new ArrayList<>();
        Object params = getParams();
        // Walks from the params' class up to, but not including, Object. This means @Param fields
        // inherited from params superclasses are sent too, and the subclass's own fields come
        // first. Null params give an empty list.
        for (Class<?> c = params != null ? params.getClass() : null; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Param param = field.getAnnotation(Param.class);
                if (param != null && param.method() == method) {
                    Object value = readParam(params, field, param);
                    // A null value leaves the param out entirely instead of sending an empty
                    // string. Any other value is sent as String.valueOf(value).
                    if (value != null) {
                        result.add(new String[]{param.name(), String.valueOf(value)});
                    }
                }
            }
        }
        return result;
    }

    /**
     * The field's value, or with useGetter what its getter ("get" and the field's name, e.g.
     * getMFileId for mFileId) gives.
     */
    private static Object readParam(Object params, Field field, Param param) {
        try {
            if (param.useGetter()) {
                String name = field.getName();
                // The getter must be declared in the same class as the field and take no
                // arguments; it may be private. For example, a field named containers needs
                // getContainers(). A missing getter makes this throw IllegalStateException.
                Method getter = field.getDeclaringClass().getDeclaredMethod(
                        "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
                getter.setAccessible(true);
                return getter.invoke(params);
            }
            field.setAccessible(true);
            // Static fields are read with a null target. setAccessible lets private final fields
            // be read.
            return field.get(Modifier.isStatic(field.getModifiers()) ? null : params);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't read param " + param.name(), e);
        }
    }
}
