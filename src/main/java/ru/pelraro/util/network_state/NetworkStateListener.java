package ru.pelraro.util.network_state;

/**
 * Told of each change of the network state.
 */
public interface NetworkStateListener {

    void onStateChanged(NetworkStateReceiver.NetworkState networkState);
}
