package ru.pelraro.logic.callhandler;

import ru.pelraro.util.log.Log;

/**
 * Makes the call handlers through which a use case reaches an event's listener: each handler
 * logs the call and hands it on. Handlers made before the last detach drop their calls, so a
 * released use case no longer reaches the owner.
 */
public abstract class CallHandlerFactory<L> {

    private int generation;

    public L createHandler(Log log, L listener) {
        return createHandler(new Call(log, generation), listener);
    }

    public void attachHandler(Log log, L listener) {
        log.d("handler attached to " + listener);
    }

    public void detachHandler(Log log) {
        generation++;
        log.d("handlers detached");
    }

    /**
     * A handler of L that forwards each method to the listener while call.isLive says so.
     */
    protected abstract L createHandler(Call call, L listener);

    /**
     * One handler's link to the factory.
     */
    public class Call {

        private final Log log;
        private final int handlerGeneration;

        Call(Log log, int handlerGeneration) {
            this.log = log;
            this.handlerGeneration = handlerGeneration;
        }

        public Log getLog() {
            return log;
        }

        public boolean isLive(String method) {
            boolean live = handlerGeneration == generation;
            log.v(method + (live ? "" : " dropped: its handler was detached"));
            return live;
        }
    }
}
