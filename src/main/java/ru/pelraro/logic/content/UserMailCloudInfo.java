package ru.pelraro.logic.content;

/**
 * The state of the user's mail cloud storage as the server reports it: whether there is an
 * account, its kind, its status flags and the space in bytes.
 */
public class UserMailCloudInfo {

    public enum AccountType {
        UNKNOWN,
        FREE,
        PAID
    }

    private final boolean hasAccount;
    private final AccountType accountType;
    private final boolean statusUnknown;
    private final boolean blocked;
    private final boolean frozen;
    private final boolean disabled;
    private final boolean expired;
    private final long totalSpace;
    private final long usedSpace;
    private boolean loadFailed;

    public UserMailCloudInfo(boolean hasAccount, AccountType accountType, boolean statusUnknown, boolean blocked,
                             boolean frozen, boolean disabled, boolean expired, long totalSpace, long usedSpace) {
        this.hasAccount = hasAccount;
        this.accountType = accountType;
        this.statusUnknown = statusUnknown;
        this.blocked = blocked;
        this.frozen = frozen;
        this.disabled = disabled;
        this.expired = expired;
        this.totalSpace = totalSpace;
        this.usedSpace = usedSpace;
    }

    public boolean hasAccount() {
        return hasAccount;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public boolean isStatusUnknown() {
        return statusUnknown;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isExpired() {
        return expired;
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    public long getUsedSpace() {
        return usedSpace;
    }

    /**
     * Marks this (cached) info as stale because the last refresh failed.
     */
    public void setLoadFailed(boolean loadFailed) {
        this.loadFailed = loadFailed;
    }
}
