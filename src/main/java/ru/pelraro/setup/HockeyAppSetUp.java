/*
 * From the background task, calls net.hockeyapp.android.metrics.c.a with the application, then
 * b_2.a with the application and a HockeyAppListener.
 */
package ru.pelraro.setup;

import net.hockeyapp.android.b_2;

import ru.pelraro.MailApplication;
import ru.pelraro.util.analytics.HockeyAppListener;

class HockeyAppSetUp extends BackgroundSetUp {

    @Override
    public void setUpInBackground(MailApplication application) {
        net.hockeyapp.android.metrics.c.a(application, "");
        b_2.a(application, "", new HockeyAppListener(application));
    }
}
