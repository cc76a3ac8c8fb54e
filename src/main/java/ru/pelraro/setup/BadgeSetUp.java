/*
 * Passes the MailAppFactories.BADGE_ENABLED flag to a_2.a during application setup.
 */
package ru.pelraro.setup;

import me.leolin.shortcutbadger.a_2;

import ru.pelraro.MailApplication;
import ru.pelraro.mailapp.MailAppFactories;

class BadgeSetUp implements SetUpStep {

    @Override
    public void setUp(MailApplication application) {
        a_2.a(MailAppFactories.BADGE_ENABLED);
    }
}
