/*
 * Checks the To, Cc and Bcc address lists against the shared email pattern and turns the outcome
 * into one message resource. Invalid tokens are collected per field, and the number of fields
 * without errors decides whether a combined message, a field-specific message or an OK result
 * comes back.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import aol.mail.login.app.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.registration.validator.UserDataValidator;
import ru.pelraro.utils.email.AddressToken;

public class EmailAddressesValidator extends UserDataValidator<EmailAddressesHolder> {
    @Override
    public UserDataValidator.Result getValidationResult(EmailAddressesHolder holder) {
        List<AddressToken> errorsTo = getErrorTokens(holder.getTo());
        List<AddressToken> errorsCc = getErrorTokens(holder.getCc());
        List<AddressToken> errorsBcc = getErrorTokens(holder.getBcc());
        // Three fields minus the empty error lists gives the fields with errors. When 0 or 1 lists
        // are empty, two or three fields are bad and the combined message is used. When 2 are
        // empty, exactly one field is bad. When 3 are empty, control falls through to OK. Example:
        // one bad To address with clean Cc and Bcc gives 2, and so the single To message.
        switch (countEmptyLists(errorsTo, errorsCc, errorsBcc)) {
            case 0:
            case 1:
                return new ResStrResult(R.string.new_mail_field_many_error_multiple);
            case 2:
                // With exactly one non-empty list, one of these three branches always returns.
                if (!errorsTo.isEmpty()) {
                    return new ResStrResult(errorsTo.size() == 1 ?
                            R.string.new_mail_field_to_error_single : R.string.new_mail_field_to_error_multiple);
                }
                if (!errorsCc.isEmpty()) {
                    return new ResStrResult(errorsCc.size() == 1 ?
                            R.string.new_mail_field_cc_error_single : R.string.new_mail_field_cc_error_multiple);
                }
                if (!errorsBcc.isEmpty()) {
                    return new ResStrResult(errorsBcc.size() == 1 ?
                            R.string.new_mail_field_bcc_error_single : R.string.new_mail_field_bcc_error_multiple
                    );
                }
        }
        return new OkResult();
    }
    
    private int countEmptyLists(List... lists) {
        int count = 0;
        for (List list : lists) {
            if (list.isEmpty()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Bad tokens keep their input order, and duplicates stay as separate entries.
     */
    public static List<AddressToken> getErrorTokens(List<AddressToken> tokens) {
        List<AddressToken> badTokens = new ArrayList<>();
        for (AddressToken token : tokens) {
            if (!isEmailValid(token.getEmail())) {
                badTokens.add(token);
            }
        }
        return badTokens;
    }
    public static boolean isEmailValid(String login) {
        // matches() requires the whole string to fit the pattern, not just a part of it.
        return Authenticator.EmailPatternHolder.pattern.matcher(login).matches();
    }
}
