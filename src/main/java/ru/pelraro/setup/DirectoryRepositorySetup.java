/*
 * Registers a lazy factory for DirectoryRepository; the Android implementation, built around the
 * application, is created only when the locator's factory runs createService, not during setUp.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.AndroidDirectoryRepository;
import ru.pelraro.util.DirectoryRepository;

public class DirectoryRepositorySetup extends LazyServiceSetup<DirectoryRepository> {

    @Override
    public DirectoryRepository createService(MailApplication app) {
        return createDirectoryRepository(app);
    }

    protected DirectoryRepositorySetup() {
        super(DirectoryRepository.class);
    }

    public DirectoryRepository createDirectoryRepository(MailApplication app) {
        return new AndroidDirectoryRepository(app);
    }
}
