package ru.pelraro.network;

/**
 * Names one item (a message, folder, thread, ...) of an account by its id.
 */
public class AccountItemParams<ID> {

    private final ID id;
    private final String account;

    public AccountItemParams(ID id, String account) {
        this.id = id;
        this.account = account;
    }

    public ID getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AccountItemParams<?> that = (AccountItemParams<?>) o;
        return (id != null ? id.equals(that.id) : that.id == null)
                && (account != null ? account.equals(that.account) : that.account == null);
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        return 31 * result + (account != null ? account.hashCode() : 0);
    }
}
