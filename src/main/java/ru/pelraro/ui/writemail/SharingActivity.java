package ru.pelraro.ui.writemail;

/**
 * Writes a mail with what another app shares (ACTION_SEND), or to a contact of a launcher
 * shortcut.
 */
public class SharingActivity extends WriteActivity {
}
