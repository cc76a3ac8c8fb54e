package ru.pelraro.auth;

/**
 * Takes the messages of the login screens.
 */
public interface MessageHandler {

    void onMessageHandle(Message message);
}
