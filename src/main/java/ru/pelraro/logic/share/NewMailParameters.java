/*
 * Carries the starting values of a new mail between components as a Parcelable. It is built
 * through the Builder, written to a parcel as the header and then the text, and read back in that
 * same order by the private parcel constructor.
 */
package ru.pelraro.logic.share;

import android.os.Parcel;
import android.os.Parcelable;

import ru.pelraro.logic.header.HeaderInfo;

/**
 * What a new mail written from a read one starts from: the header of the mail answered or
 * forwarded, and a text to start the body with (a smart reply's).
 */
public class NewMailParameters implements Parcelable {

    private final HeaderInfo headerInfo;
    private final String text;

    private NewMailParameters(HeaderInfo headerInfo, String text) {
        this.headerInfo = headerInfo;
        this.text = text;
    }

    private NewMailParameters(Parcel in) {
        // HeaderInfo's class loader lets the parcel find that class when it is read.
        headerInfo = in.readParcelable(HeaderInfo.class.getClassLoader());
        text = in.readString();
    }

    public HeaderInfo getHeaderInfo() {
        return headerInfo;
    }

    public String getText() {
        return text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the parcel constructor; swapping either side
        // mixes up the fields.
        dest.writeParcelable(headerInfo, flags);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are set.
        return 0;
    }

    /**
     * Android looks up this static field named CREATOR to rebuild instances from a parcel.
     */
    public static final Creator<NewMailParameters> CREATOR = new Creator<NewMailParameters>() {
        @Override
        public NewMailParameters createFromParcel(Parcel in) {
            return new NewMailParameters(in);
        }

        @Override
        public NewMailParameters[] newArray(int size) {
            return new NewMailParameters[size];
        }
    };

    public static class Builder {

        /**
         * Fields left unset stay null and pass through the parcel as null.
         */
        private HeaderInfo headerInfo;
        private String text;

        public Builder setHeaderInfo(HeaderInfo headerInfo) {
            this.headerInfo = headerInfo;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public NewMailParameters build() {
            return new NewMailParameters(headerInfo, text);
        }
    }
}
