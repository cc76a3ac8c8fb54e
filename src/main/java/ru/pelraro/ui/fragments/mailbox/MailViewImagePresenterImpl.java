/*
 * Presenter that tracks whether remote images in a mail view may be shown and tells the view about
 * blocked or allowed images. It reads the permission from an ImagePolicy, registers itself as the
 * policy's listener while not stopped, and keeps a stopped flag. The flag survives recreation
 * through the Parcelable State. Once images have been requested, onResume and onPause report to
 * the view.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

class MailViewImagePresenterImpl implements ImagePolicy.ImagePolicyListener, MailViewImagePresenter {

    private final ImagePresenterView mView;
    private final ImagePolicy mModel;
    /**
     * Volatile so a change made on one thread is seen by the others; it is also the only value
     * saved in State.
     */
    private volatile boolean mStopped;
    /**
     * Set on the first hasState call; until then onResume and onPause do not touch the view.
     */
    private boolean mImagesRequested;

    public MailViewImagePresenterImpl(ImagePolicy model, ImagePresenterView view) {
        this.mView = view;
        this.mModel = model;
    }

    @Override
    public void clearState() {
        if(!mStopped) {
            mModel.addListener(this);
        }
    }

    @Override
    public boolean hasState() {

        // Sets the flag before reading the policy, so lifecycle callbacks report to the view from
        // here on.
        mImagesRequested = true;
        boolean allowed = mModel.isAllowed();
        if (!allowed && !mStopped) {
            mView.onImagesBlocked();
        }
        // Returns true when the policy allows images or the presenter is stopped; onImagesBlocked
        // is called only when both are false.
        return allowed || mStopped;
    }

    @Override
    public void pause() {
        // Reports allowed and unregisters only on the first pause; later pauses just keep the
        // stopped flag set.
        if (!mStopped) {
            mView.onImagesAllowed();
            mModel.removeListener(this);
        }
        mStopped = true;
    }

    @Override
    public void resume() {
        // Clears the stopped flag and unregisters; the listener is added again only by clearState.
        mStopped = false;
        mModel.removeListener(this);
    }

    @Override
    public Parcelable saveState() {
        return createState();
    }

    public State createState() {
        return new State(mStopped);
    }

    @Override
    public void restoreState(@NonNull Parcelable state) {
        // Casts without checking, so the argument must be a State made by saveState.
        mStopped = ((State)state).stopped;
    }

    @Override
    public void onImagesAvailable() {
        // Re-runs the permission check so the view learns the current outcome when the policy
        // reports images.
        hasState();
    }

    @Override
    public void destroy() {
        mModel.removeListener(this);
    }

    @Override
    public void onResume() {
        // Skipped until hasState has run at least once.
        if (mImagesRequested) {
            mView.onImagesAllowed();
        }
    }

    @Override
    public void onPause() {
        if (mImagesRequested) {
            mView.onImagesBlocked();
        }
    }

    /**
     * Parcelable snapshot holding only the stopped flag.
     */
    public static class State implements Parcelable {

        private final boolean stopped;

        private State(boolean stopped) {
            this.stopped = stopped;
        }

        protected State(Parcel in) {
            // The flag is stored as one byte, 1 for true and 0 for false, matching writeToParcel.
            stopped = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (stopped ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<State> CREATOR = new Creator<State>() {
            @Override
            public State createFromParcel(Parcel in) {
                return new State(in);
            }

            @Override
            public State[] newArray(int size) {
                return new State[size];
            }
        };
    }
}
