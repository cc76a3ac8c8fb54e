package ru.pelraro.ui.writemail;

/**
 * Writes a saved mail again: its params' id comes in the extra "send_mail_persist_params_id",
 * its account in "account".
 */
public class EditNewMailActivity extends WriteActivity {
}
