package ru.pelraro.data.entities.sync.categories;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.pelraro.logic.content.MailItemTransactionCategory;

/**
 * The data of a pending change to one mail's category: the mail, the new category (none when it
 * is dropped), the sync date of a meta thread change, and whether the changed mail ids are kept.
 */
@DatabaseTable(tableName = "change_mail_category_sync_info")
public class ChangeMailCategorySyncInfo {

    @DatabaseField(columnName = "id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "mail_id")
    private String mailId;
    @DatabaseField(columnName = "category")
    private MailItemTransactionCategory category;
    @DatabaseField(columnName = "sync_date")
    private long syncDate;
    @DatabaseField(columnName = "keep_ids")
    private boolean keepIds;

    public ChangeMailCategorySyncInfo() {
    }

    public ChangeMailCategorySyncInfo(String mailId, MailItemTransactionCategory category, long syncDate,
            boolean keepIds) {
        this.mailId = mailId;
        this.category = category;
        this.syncDate = syncDate;
        this.keepIds = keepIds;
    }

    public int getId() {
        return id;
    }

    public String getMailId() {
        return mailId;
    }

    public MailItemTransactionCategory getCategory() {
        return category;
    }
}
