/*
 * Draws a band over the top of the mail list while the network is gone. The network receiver calls
 * onStateChanged, which records whether the state is NONE and asks the controller to invalidate
 * decorations. The next draw pass runs onDrawOver, which paints the band only when both the
 * wrapper and the messages adapter hold rows.
 */
package ru.pelraro.ui.fragments.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;

import aol.mail.login.app.R;
import ru.pelraro.logic.folders.MailItemsBaseController;
import ru.pelraro.util.network_state.NetworkStateListener;
import ru.pelraro.util.network_state.NetworkStateReceiver;

/**
 * Marks a mail list that has no connection: a band in the offline colour over the list's top
 * while the network is gone; the list redraws when the network comes or goes.
 */
public class NetworkStateDecoration extends RecyclerView.ItemDecoration implements NetworkStateListener {

    private final MessagesAdapterWrapper<?> adapterWrapper;
    private final BaseMailMessagesAdapter<?, ?> messagesAdapter;
    private final MailItemsBaseController<?, ?, ?> controller;
    private final Paint paint = new Paint();
    /**
     * False until the first state arrives, so no band is drawn before then.
     */
    private boolean offline;

    public NetworkStateDecoration(MessagesAdapterWrapper<?> adapterWrapper, BaseMailMessagesAdapter<?, ?> messagesAdapter,
                                  MailItemsBaseController<?, ?, ?> controller) {
        this.adapterWrapper = adapterWrapper;
        this.messagesAdapter = messagesAdapter;
        this.controller = controller;
        paint.setColor(ContextCompat.getColor(controller.getContext(), R.color.mail_list_offline));
    }

    @Override
    public void onStateChanged(NetworkStateReceiver.NetworkState networkState) {
        // Any state other than NONE counts as online and clears the band.
        offline = networkState == NetworkStateReceiver.NetworkState.NONE;
        controller.invalidateDecorations();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // onDrawOver paints after the rows, so the band lies on top of them; an empty list gets no
        // band.
        if (offline && adapterWrapper.getItemCount() > 0 && messagesAdapter.getItemCount() > 0) {
            int height = parent.getResources().getDimensionPixelSize(R.dimen.mail_list_offline_band);
            c.drawRect(0, 0, parent.getWidth(), height, paint);
        }
    }
}
