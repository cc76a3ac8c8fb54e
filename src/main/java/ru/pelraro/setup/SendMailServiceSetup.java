/*
 * Background step that starts SendMailService with the application context; no instance is
 * registered in the locator.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.sendmessage.SendMailService;

public class SendMailServiceSetup extends BackgroundSetUp {

	@Override
	public void setUpInBackground(MailApplication app) {
        SendMailService.start(app.getApplicationContext());
	}
}
