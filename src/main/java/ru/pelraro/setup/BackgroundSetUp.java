/*
 * Base for setup steps whose work runs off the caller's thread: setUp starts an AsyncTask whose
 * doInBackground calls the subclass's setUpInBackground.
 */
package ru.pelraro.setup;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import ru.pelraro.MailApplication;

public abstract class BackgroundSetUp implements SetUpStep {

    @Override
    public void setUp(MailApplication application) {
        new BackgroundTask(application).execute();
    }

    public abstract void setUpInBackground(MailApplication application);

    private class BackgroundTask extends AsyncTask<Object, Object, Object> {

        /**
         * Held weakly, so the pending task does not keep the application reachable.
         */
        private final WeakReference<MailApplication> applicationRef;

        private BackgroundTask(MailApplication application) {
            applicationRef = new WeakReference<>(application);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            MailApplication application = applicationRef.get();
            // If the application has been collected, the step is skipped silently.
            if (application != null) {
                setUpInBackground(application);
            }
            return null;
        }
    }
}
