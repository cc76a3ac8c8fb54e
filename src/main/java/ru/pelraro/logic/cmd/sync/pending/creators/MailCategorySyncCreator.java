package ru.pelraro.logic.cmd.sync.pending.creators;

import ru.pelraro.data.entities.sync.categories.ChangeMailCategorySyncInfo;

/**
 * The creator of a mail category change, sent one action at a time.
 */
public class MailCategorySyncCreator implements SingleSyncCreator<ChangeMailCategorySyncInfo> {
}
