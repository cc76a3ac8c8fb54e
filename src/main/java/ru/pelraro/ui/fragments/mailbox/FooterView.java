/*
 * Footer row for the mail view that inflates its layout into itself and shows a contact's display
 * name and avatar, along with a description and an action button. bind stores the contact, sets
 * the button listener and loads the avatar drawable for the contact's email through the located
 * avatar loader. Button and description texts are set separately.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aol.mail.login.app.R;

import ru.pelraro.imageloader.AvatarLoader;
import ru.pelraro.logic.content.ContactDisplay;
import ru.pelraro.uikit.view.FontButton;
import ru.pelraro.utils.Locator;

public class FooterView extends RelativeLayout {

    private final TextView descriptionView;
    private final TextView fromNameView;
    private final FontButton actionButton;
    private final ImageView avatarView;
    private boolean bound;
    private ContactDisplay item;

    public FooterView(Context context) {
        super(context);
        // The layout is inflated into this view, so the lookups below find views from
        // mailview_footer.
        inflate(context, R.layout.mailview_footer, this);
        descriptionView = (TextView) findViewById(R.id.footer_description);
        fromNameView = (TextView) findViewById(R.id.from_name);
        actionButton = (FontButton) findViewById(R.id.footer_button);
        avatarView = (ImageView) findViewById(R.id.avatar);
    }

    public void bind(ContactDisplay item, View.OnClickListener buttonClickListener) {
        this.item = item;
        actionButton.setOnClickListener(buttonClickListener);
        // item must not be null; its display name serves both as the label and as input for the
        // avatar.
        fromNameView.setText(this.item.getDisplayName());
        loadAvatar(this.item.getEmail(), this.item.getDisplayName());
        bound = true;
    }

    public void setButtonText(String text) {
        actionButton.setText(text);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    private void loadAvatar(String address, String displayFrom) {
        // The drawable comes directly from the loader for that email and is built with the display
        // name.
        avatarView.setImageDrawable(Locator.from(getContext()).locate(AvatarLoader.class)
                        .forEmail(address).getAvatarDrawable(displayFrom, getContext()));
    }
}
