package ru.pelraro.data.cmd.server;

import android.accounts.AccountManager;
import android.content.Context;

import java.lang.annotation.Annotation;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.AuthInfo;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.api.ApiInterface;
import ru.pelraro.network.api.ApiInterfaceCreator;
import ru.pelraro.network.api.ResponseStatusHandler;

/**
 * A server request whose result is a {@link CommandStatus}: OK carrying what
 * {@link #onPostExecuteRequest} read from the answer, or the error status the API's status handler
 * gives. The API comes from the class's {@link Authorization} (none: the legacy API without a
 * token); the token the request carries is kept so a bad session can drop it.
 */
public abstract class ServerStatusChecker<P, R> extends NetworkCommand<P, CommandStatus<?>> {

    private final Context context;
    private final ApiInterface api;
    private volatile String token;

    public ServerStatusChecker(Context context, P params) {
        super(params);
        this.context = context;
        this.api = findApi(getClass());
    }

    private static ApiInterface findApi(Class<?> type) {
        Authorization authorization = findAnnotation(type, Authorization.class);
        if (authorization == null) {
            return null;
        }
        try {
            ApiInterfaceCreator creator = (ApiInterfaceCreator) authorization.factory().getDeclaredConstructor().newInstance();
            return creator.createApiInterface(authorization.type());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No API factory for " + type.getName(), e);
        }
    }

    /**
     * The annotation on the class or the nearest of its superclasses that has it.
     */
    static <A extends Annotation> A findAnnotation(Class<?> type, Class<A> annotationClass) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            A annotation = c.getAnnotation(annotationClass);
            if (annotation != null) {
                return annotation;
            }
        }
        return null;
    }

    /**
     * True for an OK status, NOT_MODIFIED included (declared here too, for Kotlin callers).
     */
    public static boolean statusOK(Object status) {
        return NetworkCommand.statusOK(status);
    }

    public static boolean statusRedirect(Object status) {
        return status instanceof NetworkCommandStatus.REDIRECT;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The API of the request; null for the legacy API without a token.
     */
    public ApiInterface getApi() {
        return api;
    }

    /**
     * The login of the account the request is made for.
     */
    public abstract String getLogin();

    protected String getToken() {
        return token;
    }

    protected void setToken(String token) {
        this.token = token;
    }

    /**
     * Drops the token the request carried, so the next request gets a new one.
     */
    public void invalidateToken() {
        String current = token;
        if (current != null) {
            AccountManager.get(context).invalidateAuthToken("aol.mail.login.app", current);
            token = null;
        }
    }

    /**
     * The id of the folder the request is about; null when it is about none.
     */
    protected Long getFolderId() {
        return null;
    }

    /**
     * Reads the command's data out of an OK answer.
     */
    protected abstract R onPostExecuteRequest(Response response) throws PostExecuteException;

    /**
     * A delegate of the command's own, or null for the API's one.
     */
    protected Delegate getCustomDelegate() {
        return null;
    }

    @SuppressWarnings("unchecked")
    protected Delegate getDelegate() {
        Delegate delegate = getCustomDelegate();
        if (delegate != null) {
            return delegate;
        }
        return api != null ? api.getApiFactory().createDelegate(this) : new LegacyResponseDelegate();
    }

    @SuppressWarnings("unchecked")
    protected ResponseStatusHandler getStatusHandler() {
        return api != null ? api.getApiFactory().createStatusHandler(this) : new LegacyStatusHandler(this);
    }

    AuthInfo getAuthInfo() {
        return new AuthInfo(getLogin());
    }

    /**
     * Turns the answers of this command into statuses: an OK answer into OK with the data read by
     * onPostExecuteRequest (ERROR when it can't be read), an error into the status handler's
     * status.
     */
    public abstract class ResponseDelegate implements Delegate {

        @Override
        public CommandStatus<?> onResponseOk(Response response) {
            try {
                return new CommandStatus.OK<>(onPostExecuteRequest(response));
            } catch (PostExecuteException e) {
                return new CommandStatus.ERROR<>(e);
            }
        }

        @Override
        public CommandStatus<?> onFolderAccessDenied() {
            return new NetworkCommandStatus.FOLDER_ACCESS_DENIED(getFolderId());
        }

        @Override
        public CommandStatus<?> onError(int status, Response response) {
            return getStatusHandler().handleStatus(status, response);
        }
    }

    public class LegacyResponseDelegate extends ResponseDelegate {
    }

    /**
     * The new API names the cause of a refused request (status 400) in the answer's "error"; a
     * named cause becomes the simple error status of that name, carrying the answer's data.
     */
    public class TornadoResponseDelegate extends ResponseDelegate {

        @Override
        public CommandStatus<?> onError(int status, Response response) {
            if (status == 400 && response.getResponseBody() != null) {
                try {
                    JSONObject body = new JSONObject(response.getResponseBody());
                    String error = body.optString("error", null);
                    if (error != null) {
                        return MailCommandStatus.SimpleErrorStatusFactory.get(error).getStatus(body);
                    }
                } catch (JSONException e) {
                    // no named cause: the status handler decides
                }
            }
            return super.onError(status, response);
        }
    }
}
