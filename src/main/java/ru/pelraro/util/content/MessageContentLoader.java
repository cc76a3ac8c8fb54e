package ru.pelraro.util.content;

import android.content.Context;
import android.support.v4.content.Loader;

import ru.pelraro.util.loader.MessageLoader;

/**
 * Starts the print job of a mail named by its subject and delivers the subject once the job is
 * started; a job that can't start delivers nothing.
 */
public class MessageContentLoader extends Loader<String> {

    private final MessageLoader messageLoader;
    private final String subject;
    private boolean started;

    public MessageContentLoader(Context context, MessageLoader messageLoader, String subject) {
        super(context);
        this.messageLoader = messageLoader;
        this.subject = subject;
    }

    @Override
    protected void onStartLoading() {
        // A job is started once per loader, however often the loader is started again.
        if (!started && messageLoader.print(subject)) {
            started = true;
            deliverResult(subject);
        }
    }
}
