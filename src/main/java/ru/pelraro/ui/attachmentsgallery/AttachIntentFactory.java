package ru.pelraro.ui.attachmentsgallery;

/**
 * Makes the intents that open and share an attachment's file; the name another version of the
 * mail view gives {@link AttachOpener}, which implements it.
 */
public interface AttachIntentFactory {
}
