package ru.pelraro.setup;

import ru.pelraro.MailApplication;

class AsyncTaskCheck implements SetUpStep {

    @Override
    public void setUp(MailApplication application) {
        // Loads and initializes the AsyncTask classes early
        try {
            Class.forName("android.os.AsyncTask");
            Class.forName("ru.pelraro.imageloader.AsyncTask");
        } catch (ClassNotFoundException e) {
            //we are fine
        }
    }
}
