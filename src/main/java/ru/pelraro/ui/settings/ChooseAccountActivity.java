package ru.pelraro.ui.settings;

import android.content.Context;
import android.widget.TextView;

import aol.mail.login.app.R;

import ru.pelraro.ui.BaseMailActivity;

/**
 * The account lists of the settings: what a list tells of the accounts it shows, and its footer.
 */
public class ChooseAccountActivity extends BaseMailActivity {

    /**
     * Which use the accounts are listed for, and what the list tells of it.
     */
    public enum VisibilityController {
        SMS(R.string.security_permissions_sms);

        private final int permissionsId;

        VisibilityController(int permissionsId) {
            this.permissionsId = permissionsId;
        }

        public String getPermissionsStr(Context context) {
            return context.getString(permissionsId);
        }
    }

    /**
     * A footer of the text, with the margin around it.
     */
    public static TextView createFooterView(Context context, String text, int margin) {
        TextView footer = new TextView(context);
        footer.setText(text);
        footer.setPadding(margin, margin, margin, margin);
        return footer;
    }
}
