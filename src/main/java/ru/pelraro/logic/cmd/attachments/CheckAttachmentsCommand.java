package ru.pelraro.logic.cmd.attachments;

/**
 * Checks a mail's attachments before it is sent; its Result is what the send commands hand to
 * the dialog callback.
 */
public class CheckAttachmentsCommand {

    /**
     * The outcome of the attachments check.
     */
    public static class Result {
    }
}
