/*
 * Registers a lazy factory for SoundService, which is constructed around the application only when
 * the locator's factory runs createService.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.sound.SoundService;

class SoundSetup extends LazyServiceSetup<SoundService> {

    @Override
    public SoundService createService(MailApplication app) {
        return createSoundService(app);
    }

    public SoundSetup() {
        super(SoundService.class);
    }

    public SoundService createSoundService(MailApplication app) {
        return new SoundService(app);
    }
}
