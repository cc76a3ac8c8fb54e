package ru.pelraro.registration.validator;

import aol.mail.login.app.R;

/**
 * A display name: it may not be empty.
 */
public class NameValidator extends UserDataValidator<String> {

    private static final long serialVersionUID = 1L;

    @Override
    public Result getValidationResult(String name) {
        return name == null || name.trim().isEmpty() ? new ResStrResult(R.string.name_empty) : new OkResult();
    }
}
