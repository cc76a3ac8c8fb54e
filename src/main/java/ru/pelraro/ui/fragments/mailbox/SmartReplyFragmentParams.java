/*
 * Carries four smart-reply flags to the compose screen, across a Parcel when needed. Instances are
 * built only through the Builder or restored from a parcel, and they cannot change after that. In
 * the parcel the flags travel as one boolean array, and both sides must keep the same order.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the compose screen learns of a mail's smart replies when it answers the mail: whether the
 * mail offered them, whether they were shown, whether one was taken, and whether the mail is at
 * the stage where they are shown.
 */
public class SmartReplyFragmentParams implements Parcelable {

    /**
     * True when the mail came with smart replies.
     */
    private final boolean smartReplyAvailable;
    private final boolean smartReplyShown;
    private final boolean consumed;
    private final boolean stage;

    /**
     * Private, so callers go through the Builder; any flag the builder was not given is false.
     */
    private SmartReplyFragmentParams(boolean smartReplyAvailable, boolean smartReplyShown, boolean consumed, boolean stage) {
        this.smartReplyAvailable = smartReplyAvailable;
        this.smartReplyShown = smartReplyShown;
        this.consumed = consumed;
        this.stage = stage;
    }

    private SmartReplyFragmentParams(Parcel in) {
        // The array length must match the four values writeToParcel writes, because
        // readBooleanArray rejects an array of a different length.
        boolean[] flags = new boolean[4];
        in.readBooleanArray(flags);
        // Indexes 0 to 3 follow the order of the array written in writeToParcel; changing one side
        // without the other swaps the flags.
        smartReplyAvailable = flags[0];
        smartReplyShown = flags[1];
        consumed = flags[2];
        stage = flags[3];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are packed as available, shown, consumed, stage, which is the order the parcel
        // constructor reads them back.
        dest.writeBooleanArray(new boolean[]{smartReplyAvailable, smartReplyShown, consumed, stage});
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelable needs this public static field to rebuild instances from a parcel.
     */
    public static final Creator<SmartReplyFragmentParams> CREATOR = new Creator<SmartReplyFragmentParams>() {
        @Override
        public SmartReplyFragmentParams createFromParcel(Parcel in) {
            return new SmartReplyFragmentParams(in);
        }

        @Override
        public SmartReplyFragmentParams[] newArray(int size) {
            return new SmartReplyFragmentParams[size];
        }
    };

    /**
     * Each setter returns the builder so the calls can be chained, and build() can be called any
     * number of times.
     */
    public static class Builder {

        private boolean smartReplyAvailable;
        private boolean smartReplyShown;
        private boolean consumed;
        private boolean stage;

        public Builder smartReplyAvailable(boolean smartReplyAvailable) {
            this.smartReplyAvailable = smartReplyAvailable;
            return this;
        }

        public Builder smartReplyShown(boolean smartReplyShown) {
            this.smartReplyShown = smartReplyShown;
            return this;
        }

        public Builder consumed(boolean consumed) {
            this.consumed = consumed;
            return this;
        }

        public Builder stage(boolean stage) {
            this.stage = stage;
            return this;
        }

        public SmartReplyFragmentParams build() {
            return new SmartReplyFragmentParams(smartReplyAvailable, smartReplyShown, consumed, stage);
        }
    }
}
