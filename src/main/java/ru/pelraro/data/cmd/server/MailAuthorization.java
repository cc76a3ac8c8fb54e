/*
 * Maps each server API variant to an auth token type and a factory that builds the parts a network
 * command needs for that variant: the token command, status handler, response delegate, host
 * provider and response processor. ApiInterfaceFactory resolves a variant by its enum constant
 * name, and its static helpers are shortcuts for the five constants. Each ApiFactory receives a
 * ServerStatusChecker and binds the delegate it returns to that checker, so one command's delegate
 * and status handler work against the same checker.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import aol.mail.login.app.R;

import ru.pelraro.auth.TokenTypeUtil;
import ru.pelraro.data.cmd.imap.ImapApiFactory;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.api.ApiFactory;
import ru.pelraro.network.api.ApiInterface;
import ru.pelraro.network.api.ApiInterfaceCreator;
import ru.pelraro.network.api.ResponseStatusHandler;

public class MailAuthorization {

    public static class ApiInterfaceFactory implements ApiInterfaceCreator {

        @Override
        public ApiInterface createApiInterface(String apiName) {
            // Resolves by exact enum constant name through valueOf, so "TORNADO" gives TORNADO,
            // while an unknown or differently cased name throws IllegalArgumentException and null
            // throws NullPointerException.
            return Api.valueOf(apiName);
        }

        /**
         * Each shortcut goes through createApiInterface with the constant's own name, so it
         * returns the same singleton constant as naming Api.TORNADO directly.
         */
        public static ApiInterface tornado() {
            return new ApiInterfaceFactory().createApiInterface(Api.TORNADO.name());
        }

        public static ApiInterface legacy() {
            return new ApiInterfaceFactory().createApiInterface(Api.LEGACY.name());
        }

        public static ApiInterface imap() {
            return new ApiInterfaceFactory().createApiInterface(Api.IMAP.name());
        }

        public static ApiInterface tornadoMpop() {
            return new ApiInterfaceFactory().createApiInterface(Api.TORNADO_MPOP.name());
        }

        public static ApiInterface legacyMpop() {
            return new ApiInterfaceFactory().createApiInterface(Api.LEGACY_MPOP.name());
        }
    }

    /**
     * For the four constants other than IMAP, the primary token type equals the type that the
     * constant's own factory passes to AuthTokenCommand, so a change on one side needs the same
     * change on the other. TORNADO_MPOP and LEGACY_MPOP share one token type and differ only in
     * their factory.
     */
    enum Api implements ApiInterface {
        LEGACY("ru.pelraro", new LegacyApiFactory()),
        TORNADO(TokenTypeUtil.buildTokenType("ru.pelraro.mailapp", "ru.pelraro.oauth2.access"), new TornadoApiFactory()),
        TORNADO_MPOP("ru.pelraro.mpop.token", new TornadoMpopApiFactory()),
        LEGACY_MPOP("ru.pelraro.mpop.token", new LegacyMpopApiFactory()),
        /**
         * IMAP has no primary token type, so getTokenType returns null for it and callers must
         * handle that.
         */
        IMAP(null, new ImapApiFactory());

        private final String mPrimaryTokenType;
        private final transient ApiFactory mApiFactory;

        Api(String tokenType, ApiFactory apiFactory) {
            mPrimaryTokenType = tokenType;
            mApiFactory = apiFactory;
        }

        @Override
        public String getTokenType() {
            return mPrimaryTokenType;
        }

        @Override
        public ApiFactory getApiFactory() {
            return mApiFactory;
        }
    }

    /**
     * Legacy variant: requests the same token type as LEGACY and pairs LegacyStatusHandler with
     * LegacyResponseDelegate and LegacyResponseProcessor.
     */
    static class LegacyApiFactory implements ApiFactory<ServerStatusChecker> {
        @Override
        public MailCommand<?, CommandStatus<?>> createTokenCommand(Context context, String accountName) {
            return new AuthTokenCommand(context, new AuthTokenCommand.Params(accountName, "ru.pelraro"));
        }

        @Override
        public ResponseStatusHandler createStatusHandler(ServerStatusChecker commandCallDelegate) {
            return new LegacyStatusHandler(commandCallDelegate);
        }

        @Override
        public ServerStatusChecker.ResponseDelegate createDelegate(ServerStatusChecker commandCallDelegate) {
            // The delegate is an inner instance of the given checker, so its callbacks act on that
            // same checker object; a null checker throws NullPointerException here.
            return commandCallDelegate.new LegacyResponseDelegate();
        }

        @Override
        public HostProvider createHostProvider(Context context) {
            int authSchemeResId = R.string.auth_default_scheme;
            int authHostResId = R.string.authstat_default_host;
            // Uses the "mail_api" key with the auth_default_scheme and authstat_default_host
            // resources; LegacyMpopApiFactory uses the same key but different default resource
            // ids.
            return new ResourceHostProvider(context, "mail_api", authSchemeResId, authHostResId);
        }

        @Override
        public ResponseProcessor createResponseProcessor(NetworkCommand.Response params, NetworkCommand.Delegate delegate) {
            return new LegacyResponseProcessor(params, delegate);
        }
    }

    static class TornadoApiFactory implements ApiFactory<ServerStatusChecker> {
        @Override
        public MailCommand<?, CommandStatus<?>> createTokenCommand(Context context, String accountName) {
            // Builds the same token type that TORNADO reports from getTokenType.
            return new AuthTokenCommand(context, new AuthTokenCommand.Params(accountName,
                    TokenTypeUtil.buildTokenType("ru.pelraro.mailapp", "ru.pelraro.oauth2.access")));
        }

        @Override
        public ResponseStatusHandler createStatusHandler(ServerStatusChecker commandCallDelegate) {
            return new TornadoStatusHandler(commandCallDelegate);
        }

        @Override
        public ServerStatusChecker.ResponseDelegate createDelegate(ServerStatusChecker commandCallDelegate) {
            return commandCallDelegate.new TornadoResponseDelegate();
        }

        @Override
        public HostProvider createHostProvider(Context context) {
            int authSchemeResId = R.string.new_mail_api_defualt_scheme;
            int authHostResId = R.string.new_mail_api_default_host;
            // TornadoMpopApiFactory uses an identical host provider configuration, so both Tornado
            // variants resolve hosts the same way.
            return new ResourceHostProvider(context, "new_mail_api", authSchemeResId, authHostResId);
        }

        @Override
        public ResponseProcessor createResponseProcessor(NetworkCommand.Response params, NetworkCommand.Delegate delegate) {
            return new TornadoResponseProcessor(params, delegate);
        }
    }

    /**
     * Differs from TornadoApiFactory only in its status handler and in requesting the shared mpop
     * token type; its host provider, response processor and delegate type are the same.
     */
    static class TornadoMpopApiFactory implements ApiFactory<ServerStatusChecker> {

        @Override
        public ResponseStatusHandler createStatusHandler(ServerStatusChecker commandCallDelegate) {
            return new TornadoMpopStatusHandler(commandCallDelegate);
        }

        @Override
        public HostProvider createHostProvider(Context context) {
            return new ResourceHostProvider(context, "new_mail_api", R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host);
        }

        @Override
        public ResponseProcessor createResponseProcessor(NetworkCommand.Response params, NetworkCommand.Delegate delegate) {
            return new TornadoResponseProcessor(params, delegate);
        }

        @Override
        public MailCommand<?, CommandStatus<?>> createTokenCommand(Context context, String accountName) {
            return new AuthTokenCommand(context, new AuthTokenCommand.Params(accountName, "ru.pelraro.mpop.token"));
        }

        /**
         * Declared with the wider NetworkCommand.Delegate return type, unlike the other factories,
         * but still returns a checker-bound TornadoResponseDelegate.
         */
        @Override
        public NetworkCommand.Delegate createDelegate(ServerStatusChecker commandCallDelegate) {
            return commandCallDelegate.new TornadoResponseDelegate();
        }
    }

    /**
     * Legacy counterpart of TornadoMpopApiFactory: legacy delegate and processor, the shared mpop
     * token type, and LegacyMpopStatusHandler.
     */
    static class LegacyMpopApiFactory implements ApiFactory<ServerStatusChecker> {

        @Override
        public MailCommand<?, CommandStatus<?>> createTokenCommand(Context context, String accountName) {
            return new AuthTokenCommand(context, new AuthTokenCommand.Params(accountName, "ru.pelraro.mpop.token"));
        }

        @Override
        public ServerStatusChecker.ResponseDelegate createDelegate(ServerStatusChecker commandCallDelegate) {
            return commandCallDelegate.new LegacyResponseDelegate();
        }

        @Override
        public HostProvider createHostProvider(Context context) {
            // Same "mail_api" key as LegacyApiFactory, but with the mail_api_defualt_scheme and
            // mail_api_default_host defaults.
            return new ResourceHostProvider(context, "mail_api", R.string.mail_api_defualt_scheme, R.string.mail_api_default_host);
        }

        @Override
        public ResponseProcessor createResponseProcessor(NetworkCommand.Response params, NetworkCommand.Delegate delegate) {
            return new LegacyResponseProcessor(params, delegate);
        }

        @Override
        public ResponseStatusHandler createStatusHandler(ServerStatusChecker commandCallDelegate) {
            return new LegacyMpopStatusHandler(commandCallDelegate);
        }
    }
}
