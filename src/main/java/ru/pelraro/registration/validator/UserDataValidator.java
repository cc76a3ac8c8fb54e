package ru.pelraro.registration.validator;

import android.content.Context;

import java.io.Serializable;

/**
 * Checks what a user typed into a form; the result tells whether it is an error and, if so, the
 * message to show. Validators travel in fragment arguments, so they are serializable.
 */
public abstract class UserDataValidator<T> implements Serializable {

    public abstract Result getValidationResult(T data);

    public interface Result {
        boolean isError();

        String getErrorMessage(Context context);
    }

    /**
     * The data is valid.
     */
    public static class OkResult implements Result {
        @Override
        public boolean isError() {
            return false;
        }

        @Override
        public String getErrorMessage(Context context) {
            return null;
        }
    }

    /**
     * The data is invalid; the message is a string resource.
     */
    public static class ResStrResult implements Result {
        private final int messageRes;

        public ResStrResult(int messageRes) {
            this.messageRes = messageRes;
        }

        @Override
        public boolean isError() {
            return true;
        }

        @Override
        public String getErrorMessage(Context context) {
            return context.getString(messageRes);
        }
    }
}
