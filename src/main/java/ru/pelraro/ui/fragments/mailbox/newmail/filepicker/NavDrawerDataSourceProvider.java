/*
 * Lets a presenter reach the AbstractAccessFragment that hosts it. The listener is the fragment
 * itself cast to the listener type. Event registration, execution, detachable removal,
 * access-event start and activity lookup are passed straight to the fragment, and the data manager
 * is taken from the fragment's context.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.Attachable;
import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.Converter;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.Detachable;
import ru.pelraro.logic.content.Folder;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.ui.fragments.mailbox.MailCloudInfoOwner;
import ru.pelraro.ui.fragments.mailbox.PresenterProvider;

/**
 * Runs the drawer presenter's events in the drawer fragment, which hosts the presenter.
 */
public class NavDrawerDataSourceProvider implements PresenterProvider<PresenterProvider.PresenterProviderListener<MailCloudInfoOwner>> {

    private final AbstractAccessFragment fragment;

    /**
     * The fragment must be a PresenterProviderListener of the drawer presenter.
     */
    public NavDrawerDataSourceProvider(AbstractAccessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public PresenterProviderListener<MailCloudInfoOwner> getListener() {
        // Only the type argument goes unchecked: a fragment that does not implement the listener
        // interface fails with ClassCastException here, when getListener is called, not in the
        // constructor.
        return (PresenterProviderListener<MailCloudInfoOwner>) fragment;
    }

    public android.app.Activity getActivity() {
        return fragment.getActivity();
    }

    @Override
    public CommonDataManager getDataManager() {
        // Looked up anew on every call from the fragment's current context.
        return CommonDataManager.from(fragment.getContext());
    }

    /**
     * An event that delivered its result stays watched by the drawer fragment (once).
     */
    @Override
    public void dispatchEvent(BaseAccessEvent event) {
        // Hands the event to registerEvent, while executeEvent below hands it to the fragment's
        // executeEvent.
        fragment.registerEvent(event);
    }

    @Override
    public void executeEvent(BaseAccessEvent event) {
        fragment.executeEvent(event);
    }

    @Override
    public void unregisterDetachable(Detachable detachable) {
        fragment.unregisterDetachable(detachable);
    }

    public <T extends Attachable, C, E extends BaseAccessEvent<T, C>, F, P extends Serializable> E startAccessEvent(
            T target, Class<F> restoreSource, P param, Converter<T, P, E> converter) {
        return fragment.startAccessEvent(target, restoreSource, param, converter);
    }

    /**
     * The folders as the drawer lists them.
     */
    public List<Folder> convertFolders(List<MailBoxFolder> folders) {
        // Copies into a fresh list typed by Folder, so later edits to the result leave the
        // caller's list unchanged.
        return new ArrayList<Folder>(folders);
    }
}
