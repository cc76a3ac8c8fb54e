/*
 * Wraps a folders listener so that folder-list changes reach it only while its handler has not
 * been detached.
 */
package ru.pelraro.logic.callhandler;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.cache.FoldersLoader;

public class FoldersCallHandlerFactory extends CallHandlerFactory<FoldersLoader.FoldersListener> {

    @Override
    protected FoldersLoader.FoldersListener createHandler(final Call call, final FoldersLoader.FoldersListener listener) {
        return new FoldersLoader.FoldersListener() {
            @Override
            public void onFoldersChanged(List<MailBoxFolder> folders) {
                // The list size is added to the logged method name, for example "onFoldersChanged
                // 12". A detached handler drops the list.
                if (call.isLive("onFoldersChanged " + folders.size())) {
                    listener.onFoldersChanged(folders);
                }
            }
        };
    }
}
