package ru.pelraro.data.cmd.server;

/**
 * What an ad statistics request got back from the server: whether it was taken.
 */
public class AdsLoadResult {

    private final boolean accepted;

    public AdsLoadResult(boolean accepted) {
        this.accepted = accepted;
    }

    public boolean isAccepted() {
        return accepted;
    }
}
