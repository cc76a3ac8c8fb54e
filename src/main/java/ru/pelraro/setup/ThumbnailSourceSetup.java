/*
 * Lazily builds the ThumbnailSource registered under that interface: a ContentProviderSource
 * backed by the avatar loader's thumbnail image source.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.filemanager.ThumbnailImageSource;
import ru.pelraro.filemanager.loaders.AsyncThumbnailLoaderImpl;
import ru.pelraro.filemanager.loaders.ThumbnailLoader;
import ru.pelraro.filemanager.thumbsource.ContentProviderSource;
import ru.pelraro.filemanager.thumbsource.ThumbnailSource;
import ru.pelraro.imageloader.AvatarLoader;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.FilePickerSource;
import ru.pelraro.utils.Locator;

public class ThumbnailSourceSetup extends LazyServiceSetup<ThumbnailSource> {

    @Override
    public ThumbnailSource createService(MailApplication app) {
        return createThumbnailSource(app);
    }

    protected ThumbnailSourceSetup() {
        super(ThumbnailSource.class);
    }

    public ThumbnailSource createThumbnailSource(MailApplication app) {
        // AvatarLoader must already be registered when the factory runs, since it is located here
        // rather than created.
        AvatarLoader avatarLoader = Locator.from(app).locate(AvatarLoader.class);
        ThumbnailImageSource avatarLoaderSource = avatarLoader.getImageLoader().getThumbnailSource();

        ThumbnailLoader loaderImpl = AsyncThumbnailLoaderImpl.create(app);
        loaderImpl.setImageSource(avatarLoaderSource);
        // loaderImpl gets the same avatar image source as the returned ContentProviderSource, plus
        // a FilePickerSource; only the ContentProviderSource is returned.
        loaderImpl.addSource(new FilePickerSource());

        return new ContentProviderSource(app.getApplicationContext(), avatarLoaderSource);
    }
}
