/*
 * Background step that asks the application to refresh its push transport through
 * updatePushTransport.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;

public class PushTransportUpdateSetup extends BackgroundSetUp  {
    @Override
    public void setUpInBackground(MailApplication app) {
        app.updatePushTransport();
    }
}
