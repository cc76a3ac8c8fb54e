package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.NonNull;

import java.io.File;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;

/**
 * Saves an image of a mail's body into a file, for the account reading the mail; the owner gets
 * the file when it is saved.
 */
public abstract class LoadImageEvent<T extends BaseMailboxFragment> extends FragmentAccessEvent<T, DataManager.FileDownloadCallback> {

    private static final long serialVersionUID = 1L;

    private final String account;
    private final String imageUrl;
    private final String savePath;

    protected LoadImageEvent(T owner, String account, String imageUrl, String savePath) {
        super(owner);
        this.account = account;
        this.imageUrl = imageUrl;
        this.savePath = savePath;
    }

    public String getAccount() {
        return account;
    }

    @Override
    public void access(AccessCallBackHolder holder) throws AccessibilityException {
        getDataManagerOrThrow().downloadImage(imageUrl, new File(savePath), this);
    }

    @NonNull
    @Override
    protected DataManager.FileDownloadCallback getCallHandler(@NonNull final T fragment) {
        return new DataManager.FileDownloadCallback() {
            @Override
            public void onFinished() {
                // The image could not be saved: nothing to open or share.
            }

            @Override
            public void onDownloaded(File file) {
                onSuccess(fragment, imageUrl, file);
            }
        };
    }

    abstract void onSuccess(T target, String imageUrl, File file);
}
