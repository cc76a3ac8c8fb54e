package ru.pelraro.auth;

/**
 * One method for each kind of {@link Message}; a visitor handles the kinds it overrides and
 * leaves the others alone.
 */
public abstract class MessageVisitor {

    public void onWebLoginMessage(Message message) {
    }

    public void onMailServerParametersMessage(Message message) {
    }

    public void onServiceResourcesMessage(Message message) {
    }

    public void onServiceMessage(Message message) {
    }

    public void onMicrosoftMessage(Message message) {
    }

    public void onWebRegistrationMessage(Message message) {
    }

    public void onWebRecoveryMessage(Message message) {
    }

    public void onLoginPageMessage(Message message) {
    }

    public void onMailCodeMessage(Message message) {
    }

    public void onDoregistrationMessage(Message message) {
    }
}
