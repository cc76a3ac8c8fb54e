/*
 * Implements the helper repository by delegating reads and saves to HelpersRepositoryImpl for the
 * stored context. On each call it passes the mailbox context that it fetches from
 * CommonDataManager.
 */
package ru.pelraro.config;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.helpers.Helper;
import ru.pelraro.logic.helpers.HelperUpdate;
import ru.pelraro.logic.helpers.HelpersRepositoryImpl;

public class HelperRepositoryImpl implements  HelperRepository {

    private final Context context;

    public HelperRepositoryImpl(Context context) {
        this.context = context;
    }

    @Override
    public Helper getHelper(int helperId) {
        return HelpersRepositoryImpl.from(context).getHelper(getContentManager(), helperId);
    }

    @Override
    public void saveHelper(HelperUpdate helper) {
        HelpersRepositoryImpl.from(context).saveHelper(getContentManager(), helper);
    }

    private MailboxContext getContentManager() {
        // Fetched on every call rather than kept in a field.
        return CommonDataManager.from(context).getMailboxContext();
    }
}
