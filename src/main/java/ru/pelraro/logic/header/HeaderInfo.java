/*
 * Carries a mail or thread header between screens, either as a Parcel or through Java
 * serialization. Every field is final and set once, by the package-private constructor or by
 * reading a parcel. writeToParcel and the parcel constructor must agree field by field: the
 * strings and longs come first, then the five flags as one boolean array, then the category by its
 * name.
 */
package ru.pelraro.logic.header;

import android.os.Parcel;
import android.os.Parcelable;

import ru.pelraro.logic.content.MailItemTransactionCategory;

/**
 * What the screens show of a mail or a thread before its content is loaded. A header of one mail
 * is comparable with a mail message; a thread's header is not, and may stand for more messages.
 */
public class HeaderInfo implements Parcelable, java.io.Serializable {

    /**
     * Android's Parcel machinery looks this field up to rebuild headers, and createFromParcel
     * hands each parcel to the private constructor below.
     */
    public static final Creator<HeaderInfo> CREATOR = new Creator<HeaderInfo>() {
        @Override
        public HeaderInfo createFromParcel(Parcel in) {
            return new HeaderInfo(in);
        }

        @Override
        public HeaderInfo[] newArray(int size) {
            return new HeaderInfo[size];
        }
    };

    private final String mailMessageId;
    private final String threadId;
    private final long folderId;
    private final String accountName;
    private final String from;
    private final String to;
    private final String subject;
    private final long time;
    private final boolean flagged;
    private final boolean isNew;
    private final boolean newsletter;
    private final MailItemTransactionCategory mailCategory;
    private final boolean comparableWithMailMessage;
    private final boolean multipleMessages;

    /**
     * Package-private, so headers are built inside this package. HeaderInfoFactory, for example,
     * passes comparableWithMailMessage true and multipleMessages false for a single stored mail.
     */
    HeaderInfo(String mailMessageId, String threadId, long folderId, String accountName, String from, String to,
               String subject, long time, boolean flagged, boolean isNew, boolean newsletter,
               MailItemTransactionCategory mailCategory, boolean comparableWithMailMessage, boolean multipleMessages) {
        this.mailMessageId = mailMessageId;
        this.threadId = threadId;
        this.folderId = folderId;
        this.accountName = accountName;
        this.from = from;
        this.to = to;
        this.subject = subject;
        this.time = time;
        this.flagged = flagged;
        this.isNew = isNew;
        this.newsletter = newsletter;
        this.mailCategory = mailCategory;
        this.comparableWithMailMessage = comparableWithMailMessage;
        this.multipleMessages = multipleMessages;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Moving one read or write without the other
     * would put values into the wrong fields.
     */
    private HeaderInfo(Parcel in) {
        mailMessageId = in.readString();
        threadId = in.readString();
        folderId = in.readLong();
        accountName = in.readString();
        from = in.readString();
        to = in.readString();
        subject = in.readString();
        time = in.readLong();
        // The length must stay 5 to match the array written. Index k of this array is the k-th
        // flag in writeToParcel.
        boolean[] flags = new boolean[5];
        in.readBooleanArray(flags);
        flagged = flags[0];
        isNew = flags[1];
        newsletter = flags[2];
        comparableWithMailMessage = flags[3];
        multipleMessages = flags[4];
        // A header without a category is written as a null name. It is read back as a null
        // category, so valueOf is only called on a non-null name.
        String category = in.readString();
        mailCategory = category == null ? null : MailItemTransactionCategory.valueOf(category);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mailMessageId);
        dest.writeString(threadId);
        dest.writeLong(folderId);
        dest.writeString(accountName);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(subject);
        dest.writeLong(time);
        // Packing the flags into one array keeps their order fixed: flagged, isNew, newsletter,
        // comparableWithMailMessage, multipleMessages.
        dest.writeBooleanArray(new boolean[]{flagged, isNew, newsletter, comparableWithMailMessage, multipleMessages});
        // The category travels as its name(), which the parcel constructor turns back with
        // valueOf.
        dest.writeString(mailCategory == null ? null : mailCategory.name());
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so there are no special contents to report.
        return 0;
    }

    public String getMailMessageId() {
        return mailMessageId;
    }

    public String getThreadId() {
        return threadId;
    }

    public long getFolderId() {
        return folderId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getSubject() {
        return subject;
    }

    public long getTime() {
        return time;
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * For headers made by HeaderInfoFactory this is the stored mail's unread state.
     */
    public boolean isNew() {
        return isNew;
    }

    public boolean isNewsletter() {
        return newsletter;
    }

    public MailItemTransactionCategory getMailCategory() {
        return mailCategory;
    }

    public boolean isComparableWithMailMessage() {
        return comparableWithMailMessage;
    }

    public boolean hasMultipleMessages() {
        return multipleMessages;
    }
}
