package ru.pelraro.logic.content;

/**
 * An attachment as the screens show and save it.
 */
public interface AttachInformation {

    String getFullName();
}
