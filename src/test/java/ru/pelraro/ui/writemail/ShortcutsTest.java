package ru.pelraro.ui.writemail;

import android.app.Application;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import aol.mail.login.app.R;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.AppShortcutsManager;
import ru.pelraro.utils.Locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The launcher shortcuts the app's shortcut manager publishes for the current account, and the
 * compose screen the "write to myself" one opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theComposeShortcutsArePublishedAndWriteToMyselfWritesToTheAccount() {
        CommonDataManager.from(app).setCurrentProfile(new MailboxProfile("alice@localhost"));
        Locator.from(app).locate(AppShortcutsManager.class).updateShortcuts();

        Map<String, ShortcutInfo> shortcuts = new HashMap<>();
        for (ShortcutInfo shortcut : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            shortcuts.put(shortcut.getId(), shortcut);
        }
        assertTrue(shortcuts.keySet().containsAll(java.util.Arrays.asList("write_message_id", "send_photo_id")));
        ShortcutInfo self = shortcuts.get("write_to_myself_id_");
        ResolveInfo opens = app.getPackageManager().resolveActivity(self.getIntent(), 0);
        assertEquals(WriteActivity.class.getName(), opens.activityInfo.name);
        WriteActivity activity = Robolectric.buildActivity(WriteActivity.class, self.getIntent()).setup().get();
        assertEquals("alice@localhost", ((EditText) activity.findViewById(R.id.to)).getText().toString());
    }
}
