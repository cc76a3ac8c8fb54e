/*
 * Rejects a feedback body that is empty, whitespace only, or equal to the prefilled body when case
 * and surrounding whitespace are ignored.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.text.TextUtils;

import aol.mail.login.app.R;

import ru.pelraro.registration.validator.UserDataValidator;

public class FeedbackBodyValidator extends UserDataValidator<String> {
    private final String initialBody;

    public FeedbackBodyValidator(String initialBody) {
        this.initialBody = initialBody;
    }

    @Override
    public Result getValidationResult(String body) {
        // For example, the prefilled text with extra trailing spaces or in another case still
        // gives the no-text message.
        if (TextUtils.isEmpty(body) || (body.trim().length() == 0) || body.toLowerCase().trim().equals(initialBody.toLowerCase().trim())) {
            return new ResStrResult(R.string.feedback_no_message_text_msg);
        } else {
            return new OkResult();
        }
    }
}
