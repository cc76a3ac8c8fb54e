/*
 * Static helpers for the delete button on an attachment item: one inflates the button layout into
 * an item layout, and one wires an existing button to a delete callback. bindDeleteButton gives
 * the button a layered icon, a widened touch area and a click listener that reports the holder's
 * current adapter position to AttachmentsAdapter.OnDeleteListener.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import aol.mail.login.app.R;

import ru.pelraro.uikit.utils.TouchAreaUtils;

class AttachDeleteButtonHelper {

    public static <T extends RecyclerView.ViewHolder> View bindDeleteButton(T itemViewHolder, AttachmentsAdapter.OnDeleteListener callback) {
        ImageButton attachDeleteButton = (ImageButton) itemViewHolder.itemView.findViewById(R.id.attachment_delete_btn);
        attachDeleteButton.setOnClickListener(new AttachDeleteClickListener<>(itemViewHolder, callback));
        attachDeleteButton.setImageDrawable(createDeleteIcon(attachDeleteButton.getContext()));
        TouchAreaUtils.expandTouchArea(attachDeleteButton, attachDeleteButton.getResources().getDimensionPixelSize(R.dimen.attach_delete_expand_tap_area));
        return attachDeleteButton;
    }

    /**
     * Holds the view holder rather than a fixed index, so the position is read at click time and
     * stays right after items above it are added or removed.
     */
    private static class AttachDeleteClickListener<T extends RecyclerView.ViewHolder> implements View.OnClickListener {

        private final T viewHolder;
        private final AttachmentsAdapter.OnDeleteListener callback;

        public AttachDeleteClickListener(T viewHolder, AttachmentsAdapter.OnDeleteListener callback) {
            this.viewHolder = viewHolder;
            this.callback = callback;
        }

        @Override
        public void onClick(View view) {
            int attachmentIndex = viewHolder.getAdapterPosition();
            // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the holder has no
            // current position, and the click is then ignored.
            if (attachmentIndex != -1) {
                callback.onDelete(attachmentIndex);
            }
        }
    }

    public static ViewGroup inflateDeleteButton(ViewGroup attachLayout) {
        // With a non-null root and no attachToRoot argument, inflate adds the layout to
        // attachLayout and returns attachLayout itself.
        return (ViewGroup) LayoutInflater.from(attachLayout.getContext())
                .inflate(R.layout.attach_item_close_button, attachLayout);
    }

	private static Drawable createDeleteIcon(Context context) {
		// LayerDrawable draws its layers in array order, so the first drawable is at the bottom
		// and the last one is on top.
		LayerDrawable drawable = new LayerDrawable(
				new Drawable[]{context.getDrawable(R.drawable.ic_compose_attach_delete_focused),
						context.getDrawable(R.drawable.ic_compose_attach_delete_bg),
						context.getDrawable(R.drawable.ic_compose_attach_delete)
				});
		return drawable;
	}
}
