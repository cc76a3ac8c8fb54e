package ru.pelraro.logic.prefetch

/**
 * What the prefetchers of all mailboxes share: the accounts whose prefetch runs now, so that a
 * mailbox is prefetched once at a time however often its prefetch is asked for.
 */
class StateContainer {

    /**
     * What asked for a prefetch.
     */
    enum class Mode {
        /** A check for new mail has loaded the list of the folder on screen. */
        CHECK_NEW
    }

    private val running = mutableSetOf<String>()

    /**
     * Marks the account's prefetch as running; false when it runs already.
     */
    @Synchronized
    fun start(login: String): Boolean = running.add(login)

    @Synchronized
    fun finish(login: String) {
        running.remove(login)
    }
}
