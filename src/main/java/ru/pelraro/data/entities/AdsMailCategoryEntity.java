/*
 * Maps an ORMLite row that pairs a mail transaction category with a BannersContent row, using
 * Identifier for the id and Mapper for copying.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.Mapper;

@DatabaseTable(tableName = AdsMailCategoryEntity.TABLE_NAME)
public class AdsMailCategoryEntity implements Serializable, Identifier<Long>, Mapper<AdsMailCategoryEntity> {

    public static final String TABLE_NAME = "ads_mail_category";
    public static final String COL_NAME_CATEGORY = "category";
    public static final String COL_NAME_ADVERTISING_CONTENT = "content";
    private static final long serialVersionUID = 7828587597463728981L;

    /**
     * The id is a boxed Long, so it stays null until the database assigns it on insert.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private Long mId;

    /**
     * ENUM_STRING stores the constant's name as text. The column rejects null, so the
     * NO_CATEGORIES default keeps a new row valid unless setCategory is handed null.
     */
    @DatabaseField(columnName = COL_NAME_CATEGORY, canBeNull = false, dataType = DataType.ENUM_STRING)
    private MailItemTransactionCategory mCategory = MailItemTransactionCategory.NO_CATEGORIES;

    @DatabaseField(columnName = COL_NAME_ADVERTISING_CONTENT, foreign = true, foreignAutoRefresh = true)
    private BannersContent mBannersContent;

    /**
     * Copies only the id and category, and leaves the target's banners content as it was.
     */
    @Override
    public void mapFrom(AdsMailCategoryEntity from, AdsMailCategoryEntity to) {
        to.mId = from.mId;
        to.mCategory = from.mCategory;
    }

    @Override
    public Long getId() {
        return mId;
    }

    @Override
    public void setId(Long id) {
        mId = id;
    }

    public void setCategory(MailItemTransactionCategory category) {
        mCategory = category;
    }

    public MailItemTransactionCategory getCategory() {
        return mCategory;
    }

    public void setBannersContent(BannersContent bannersContent) {
        mBannersContent = bannersContent;
    }

    public BannersContent getContent() {
        return mBannersContent;
    }
}
