/*
 * Carries a login screen's request to its host as a value: a Type plus either an Object payload or
 * a Bundle. Each public constructor sets one of the two and leaves the other null. The host reads
 * the message through the getters, or passes a MessageVisitor to accept, which calls the one
 * visitor method that matches the type. All fields are final, so a message does not change after
 * it is built.
 */
package ru.pelraro.auth;

import android.os.Bundle;

/**
 * What a login screen tells its host: a kind, and the data that goes with it (an object or the
 * arguments of the next screen).
 */
public class Message {

    /**
     * A new constant also needs a case in accept and a method in MessageVisitor. Without the case,
     * accept falls to default and the message reaches no visitor method.
     */
    public enum Type {
        WEB_LOGIN, MAIL_SERVER_PARAMETERS, SERVICE_RESOURCES, SERVICE, MICROSOFT, WEB_REGISTRATION,
        WEB_RECOVERY, LOGIN_PAGE, MAIL_CODE, DOREGISTRATION
    }

    /**
     * Takes the messages that reach a login screen.
     */
    public interface Handler {
        void onMessage(Message message);
    }

    /**
     * Must not be null: accept switches on it, and a switch on a null enum throws
     * NullPointerException.
     */
    private final Type type;
    private final Object payload;
    private final Bundle bundle;

    /**
     * A bare null as the second argument matches both public constructors, so callers passing null
     * need a cast to pick one.
     */
    public Message(Type type, Object payload) {
        this(type, payload, null);
    }

    public Message(Type type, Bundle bundle) {
        this(type, null, bundle);
    }

    /**
     * The only place the fields are set; each public constructor passes null for the part it
     * lacks.
     */
    private Message(Type type, Object payload, Bundle bundle) {
        this.type = type;
        this.payload = payload;
        this.bundle = bundle;
    }

    public Type getType() {
        return type;
    }

    public Object getPayload() {
        return payload;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Calls the visitor's method for this message's kind.
     */
    public void accept(MessageVisitor visitor) {
        // Each case calls one visitor method and then breaks, so a message triggers exactly one
        // callback.
        switch (type) {
            case WEB_LOGIN:
                visitor.onWebLoginMessage(this);
                break;
            case MAIL_SERVER_PARAMETERS:
                visitor.onMailServerParametersMessage(this);
                break;
            case SERVICE_RESOURCES:
                visitor.onServiceResourcesMessage(this);
                break;
            case SERVICE:
                visitor.onServiceMessage(this);
                break;
            case MICROSOFT:
                visitor.onMicrosoftMessage(this);
                break;
            case WEB_REGISTRATION:
                visitor.onWebRegistrationMessage(this);
                break;
            case WEB_RECOVERY:
                visitor.onWebRecoveryMessage(this);
                break;
            case LOGIN_PAGE:
                visitor.onLoginPageMessage(this);
                break;
            case MAIL_CODE:
                visitor.onMailCodeMessage(this);
                break;
            case DOREGISTRATION:
                visitor.onDoregistrationMessage(this);
                break;
            // No current constant reaches this case; a constant added without its own case ends up
            // here and calls nothing.
            default:
                break;
        }
    }
}
