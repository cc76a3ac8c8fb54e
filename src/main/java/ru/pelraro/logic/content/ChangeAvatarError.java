package ru.pelraro.logic.content;

/**
 * The reason the server refused a new avatar, carried as the data of the change command's error
 * status.
 */
public class ChangeAvatarError {

    private final String description;

    public ChangeAvatarError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "ChangeAvatarError{" + description + "}";
    }
}
