package ru.pelraro.logic.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the access callbacks that failed for one reason and runs them again once that reason is
 * resolved. The host and the executor the callbacks run through are those of the screen attached;
 * while none is attached the callbacks wait.
 *
 * @param <H> the screen that resolves the problem
 */
public class AccessProcessor<H> implements Serializable {
    private static final long serialVersionUID = 4391624387017925312L;

    private final List<AccessCallBack> callbacks = new ArrayList<>();
    private transient H host;
    private transient AccessExecutor executor;

    public void attach(H host, AccessExecutor executor) {
        this.host = host;
        this.executor = executor;
    }

    public void detach() {
        host = null;
        executor = null;
    }

    protected H getHost() {
        return host;
    }

    /**
     * A callback already waiting is kept once.
     */
    public void addAccessCallback(AccessCallBack callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    protected boolean isStateGoodEnoughForProblemResolve() {
        return host != null && executor != null;
    }

    /**
     * Runs the waiting callbacks again; a callback that fails again reports to the executor's
     * listener and is added back by it.
     */
    public void retryAccess() {
        if (!isStateGoodEnoughForProblemResolve()) {
            return;
        }
        List<AccessCallBack> pending = new ArrayList<>(callbacks);
        callbacks.clear();
        for (AccessCallBack callback : pending) {
            executor.execute(callback);
        }
    }
}
