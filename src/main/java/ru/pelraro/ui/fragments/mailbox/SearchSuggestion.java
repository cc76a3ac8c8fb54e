package ru.pelraro.ui.fragments.mailbox;

/**
 * A person offered while typing a search: choosing one searches mails from that address.
 */
public class SearchSuggestion {

    private final String name;
    private final String email;

    public SearchSuggestion(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return name == null || name.isEmpty() ? email : name;
    }
}
