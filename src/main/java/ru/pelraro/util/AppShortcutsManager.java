/*
 * Keeps the launcher's dynamic app shortcuts up to date on Android 7.1 (API 25, N_MR1) and later,
 * and does nothing on older versions. updateShortcuts and refreshContactShortcuts each read the
 * current dynamic shortcuts from ShortcutManager. They then decide which fixed shortcuts (compose,
 * photo, write-to-self) and favorite-contact shortcuts to add, remove or keep within the
 * per-activity limit. Each applies one remove batch followed by one add batch. Shortcuts are
 * identified by fixed id strings; contact ids are a prefix followed by the contact's connect data.
 * Contact and self shortcuts get a round avatar icon from setAvatarIcon, which flags shortcuts
 * built with the placeholder avatar so a later refresh rebuilds them.
 */
package ru.pelraro.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;

import aol.mail.login.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.imageloader.AvatarLoader;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.writemail.SharingActivity;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.utils.Locator;

public class AppShortcutsManager {

    /**
     * Used for the ShortcutManager service, string and drawable resources, and Locator lookups.
     */
    private final Context context;

    public AppShortcutsManager(Context context) {
        this.context = context;
    }

    /**
     * Adds missing compose and photo shortcuts and rebuilds the self shortcut when an account is
     * logged in. If the total would go over the limit, it drops contact shortcuts. Synchronized so
     * two calls on this instance cannot interleave their read-then-write of the dynamic list.
     */
    public synchronized void updateShortcuts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            final ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            final List<ShortcutInfo> dynamicShortcutInfos = shortcutManager.getDynamicShortcuts();
            final List<ShortcutInfo> shortcutInfos = new LinkedList<>();
            final List<String> shortcutsToRemove = new ArrayList<>();
            final int maxShortcutCount = shortcutManager.getMaxShortcutCountPerActivity();

            final ShortcutInfo composeShortcutInfo = findShortcut(dynamicShortcutInfos, "write_message_id");
            // The size check counts only shortcuts queued in this call, not those already shown;
            // the overall total is reconciled further down.
            if (composeShortcutInfo == null && shortcutInfos.size() < maxShortcutCount) {
                shortcutInfos.add(buildComposeShortcut());
            }

            final ShortcutInfo photoShortcutInfo = findShortcut(dynamicShortcutInfos, "send_photo_id");
            if (photoShortcutInfo == null && shortcutInfos.size() < maxShortcutCount) {
                shortcutInfos.add(buildPhotoShortcut());
            }

            final ShortcutInfo selfShortcutInfo = findShortcut(dynamicShortcutInfos, "write_to_myself_id_");
            // An existing self shortcut is always queued for removal. When an account is logged
            // in, a fresh copy with the same id is queued below with the current avatar and label;
            // otherwise it is simply removed.
            if (selfShortcutInfo != null) {
                shortcutsToRemove.add(selfShortcutInfo.getId());
            }
            if (hasCurrentAccount() && shortcutInfos.size() < maxShortcutCount) {
                shortcutInfos.add(buildSelfShortcut());
            }

            // Projected count is shortcuts shown now, plus new ones, minus queued removals.
            // Example: the limit is 5 and compose, self and three contacts are shown, with photo
            // missing. Photo and self are queued (2) and self is queued for removal (1), so 5 + 2
            // - 1 = 6. That is one over, so one contact shortcut is dropped.
            final int shortcutsWillBePlaced = dynamicShortcutInfos.size() + shortcutInfos.size() - shortcutsToRemove.size();
            if (shortcutsWillBePlaced > maxShortcutCount) {
                int shortcutsToDelete = shortcutsWillBePlaced - maxShortcutCount;
                final List<ShortcutInfo> existsContactsShortcutInfos = getContactShortcuts();
                // Reversing the ShortcutManager order means the contacts it lists last are dropped
                // first; removal stops when contact shortcuts run out.
                Collections.reverse(existsContactsShortcutInfos);
                for (int i = 0; i < shortcutsToDelete && i < existsContactsShortcutInfos.size(); i++) {
                    shortcutsToRemove.add(existsContactsShortcutInfos.get(i).getId());
                }
            }

            // Removal runs before adding, so a self shortcut that is both removed and rebuilt
            // under the same id ends up present.
            shortcutManager.removeDynamicShortcuts(shortcutsToRemove);
            shortcutManager.addDynamicShortcuts(shortcutInfos);
        }
    }

    /**
     * True when CommonDataManager reports a current login; the self and photo shortcuts depend on
     * it.
     */
    private boolean hasCurrentAccount() {
        return Locator.from(context).locate(CommonDataManager.class).getCurrentLogin() != null;
    }


    /**
     * dynamicShortcutInfos is a copy that serves as the deletion list: each shortcut to keep is
     * taken out of it, and whatever is left at the end is removed. currentShortcutCount starts at
     * the number already shown and rises with each queued shortcut, so additions stop at the
     * limit.
     */
    public synchronized void refreshContactShortcuts(List<Contact> favoriteContacts) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            final ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            final List<ShortcutInfo> dynamicShortcutInfos = new ArrayList<>(shortcutManager.getDynamicShortcuts());
            final List<ShortcutInfo> shortcutInfos = new LinkedList<>();
            int currentShortcutCount = dynamicShortcutInfos.size();
            final int maxShortcutCount = shortcutManager.getMaxShortcutCountPerActivity();

            final ShortcutInfo existComposeShortcut = findShortcut(dynamicShortcutInfos, "write_message_id");
            // A present compose shortcut is kept by dropping it from the deletion list; a missing
            // one is added only if there is room.
            if (existComposeShortcut == null && currentShortcutCount < maxShortcutCount) {
                shortcutInfos.add(buildComposeShortcut());
                currentShortcutCount++;
            } else {
                dynamicShortcutInfos.remove(existComposeShortcut);
            }

            final ShortcutInfo existPhotoShortcut = findShortcut(dynamicShortcutInfos, "send_photo_id");
            // Photo and self shortcuts are only added with a logged-in account, but existing ones
            // are kept either way.
            if (existPhotoShortcut == null && hasCurrentAccount() && currentShortcutCount < maxShortcutCount) {
                shortcutInfos.add(buildPhotoShortcut());
                currentShortcutCount++;
            } else {
                dynamicShortcutInfos.remove(existPhotoShortcut);
            }

            final ShortcutInfo existSelfShortcut = findShortcut(dynamicShortcutInfos, "write_to_myself_id_");
            if (existSelfShortcut == null && hasCurrentAccount() && currentShortcutCount < maxShortcutCount) {
                shortcutInfos.add(buildSelfShortcut());
                currentShortcutCount++;
            } else {
                dynamicShortcutInfos.remove(existSelfShortcut);
            }

            if (favoriteContacts != null && favoriteContacts.size() > 0) {
                // Reverses the caller's list in place, so the caller sees the new order; later
                // favorites get the remaining slots first.
                Collections.reverse(favoriteContacts);
                for (Contact contact : favoriteContacts) {
                    // Looks up the id built the same way as in buildContactShortcut, so matching
                    // depends on the contact's connect data.
                    ShortcutInfo favoriteShortcut = findShortcut(dynamicShortcutInfos, "write_to_contact_id_" + contact.getConnectData());
                    if (favoriteShortcut == null) {
                        favoriteShortcut = buildContactShortcut(contact);
                        if (currentShortcutCount < maxShortcutCount) {
                            shortcutInfos.add(favoriteShortcut);
                            currentShortcutCount++;
                        }
                    } else {
                        final PersistableBundle bundle = favoriteShortcut.getExtras();
                        // A shortcut flagged need_update was built with the placeholder avatar and
                        // is rebuilt when there is room. It stays in the deletion list, so the old
                        // copy is removed and the new one with the same id is added. Without room
                        // it is kept as it is.
                        if (bundle != null && bundle.getBoolean("need_update") && currentShortcutCount < maxShortcutCount) {
                            shortcutInfos.add(buildContactShortcut(contact));
                            currentShortcutCount++;
                        } else {
                            dynamicShortcutInfos.remove(favoriteShortcut);
                        }
                    }
                }
            }

            // Left over are contacts no longer among the favorites and shortcuts being rebuilt;
            // deleting them before the add batch lets rebuilt ids replace their old copies.
            final List<String> idsToDelete = new LinkedList<>();
            for (ShortcutInfo oldShortcut : dynamicShortcutInfos) {
                idsToDelete.add(oldShortcut.getId());
            }
            shortcutManager.removeDynamicShortcuts(idsToDelete);

            shortcutManager.addDynamicShortcuts(shortcutInfos);
        }
    }

    /**
     * Removes only the write-to-self shortcut and does nothing if it is absent.
     */
    public void removeSelfShortcut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            final ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            final List<ShortcutInfo> dynamicShortcutInfos = shortcutManager.getDynamicShortcuts();
            final ShortcutInfo selfShortcutInfo = findShortcut(dynamicShortcutInfos, "write_to_myself_id_");
            if (selfShortcutInfo != null) {
                final List<String> idsToDelete = new ArrayList<>();
                idsToDelete.add(selfShortcutInfo.getId());
                shortcutManager.removeDynamicShortcuts(idsToDelete);
            }
        }
    }

    /**
     * Removes every dynamic shortcut whose id contains the contact prefix and leaves the others.
     */
    public void removeContactShortcuts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            final ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            final List<ShortcutInfo> dynamicShortcutInfos = shortcutManager.getDynamicShortcuts();
            final List<String> idsToDelete = new LinkedList<>();
            for (ShortcutInfo info : dynamicShortcutInfos) {
                if (info.getId().contains("write_to_contact_id_")) {
                    idsToDelete.add(info.getId());
                }
            }
            shortcutManager.removeDynamicShortcuts(idsToDelete);
        }
    }

    /**
     * Returns contact shortcuts in the order ShortcutManager reports them, and an empty list below
     * API 25.
     */
    private List<ShortcutInfo> getContactShortcuts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            final ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            List<ShortcutInfo> result = new LinkedList<>();
            for (ShortcutInfo info : shortcutManager.getDynamicShortcuts()) {
                if (info.getId().contains("write_to_contact_id_")) {
                    result.add(info);
                }
            }
            return result;
        }
        return new ArrayList<>();
    }

    /**
     * Linear search by exact id; returns null when nothing matches.
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private ShortcutInfo findShortcut(final List<ShortcutInfo> shortcutInfos, String id) {
        for (ShortcutInfo shortcutInfo : shortcutInfos) {
            if (shortcutInfo.getId().equals(id)) {
                return shortcutInfo;
            }
        }
        return null;
    }

    /**
     * Ranks set the launcher order: compose 1, photo 2, self 3, contacts 4.
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private ShortcutInfo buildComposeShortcut() {
        final Intent intent = WriteActivity.createIntent(context.getString(R.string.action_new_mail))
                .addCategory(Intent.CATEGORY_DEFAULT);
        return new ShortcutInfo.Builder(context, "write_message_id")
                .setShortLabel(context.getString(R.string.compose))
                .setLongLabel(context.getString(R.string.compose))
                .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_compose))
                .setIntent(intent)
                .setRank(1)
                .build();
    }

    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private ShortcutInfo buildPhotoShortcut() {
        final Intent intent = WriteActivity.createIntent(context.getString(R.string.action_new_mail_photo))
                .addCategory(Intent.CATEGORY_DEFAULT);
        return new ShortcutInfo.Builder(context, "send_photo_id")
                .setShortLabel(context.getString(R.string.mapp_photo_and_send))
                .setLongLabel(context.getString(R.string.mapp_photo_and_send))
                .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_photo))
                .setIntent(intent)
                .setRank(2)
                .build();
    }

    /**
     * The intent opens SharingActivity in this package as a plain-text ACTION_SEND, with the
     * contact's connect data as the single EXTRA_EMAIL recipient.
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private ShortcutInfo buildContactShortcut(Contact contact) {
        final Intent intent = WriteActivity.createIntent(Intent.ACTION_SEND)
                .setClass(context, SharingActivity.class)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setType("text/plain")
                .setPackage(context.getPackageName())
                .putExtra(Intent.EXTRA_EMAIL, new String[]{contact.getConnectData()});
        final ShortcutInfo.Builder builder =
                new ShortcutInfo.Builder(context, "write_to_contact_id_" + contact.getConnectData())
                        .setShortLabel(contact.getDisplayName())
                        .setLongLabel(contact.getDisplayName())
                        .setIntent(intent)
                        .setRank(4);
        setAvatarIcon(builder, contact.getConnectData(), contact.getDisplayName());
        return builder.build();
    }

    /**
     * The resource icon chosen from the configuration flag is overwritten by setAvatarIcon below,
     * which always calls setIcon.
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private ShortcutInfo buildSelfShortcut() {
        final Intent intent = WriteActivity.createIntent(context.getString(R.string.action_filled_from_shortcut))
                .addCategory(Intent.CATEGORY_DEFAULT);
        final boolean isCustomRes = Locator.from(context).locate(ConfigurationLocator.class).getConfiguration().getAppShortcutsConfig().isCustomSelfIcon();
        final String subject = context.getString(R.string.mail_to_myself_from_shortcut);
        final ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, "write_to_myself_id_")
                .setShortLabel(subject)
                .setLongLabel(subject)
                .setIcon(Icon.createWithResource(context, isCustomRes ? R.drawable.letter_to_yourself : R.drawable.letter_to_yourself_with_pencil))
                .setIntent(intent)
                .setRank(3);
        final CommonDataManager dataManager = Locator.from(context).locate(CommonDataManager.class);
        // The current login serves as both the avatar email and the name passed to the avatar
        // loader.
        setAvatarIcon(builder, dataManager.getCurrentLogin(), dataManager.getCurrentLogin());
        return builder.build();
    }

    /**
     * When email is null or AvatarLoader returns no drawable, it uses R.drawable.avatar and sets
     * need_update=true in the extras so refreshContactShortcuts rebuilds the shortcut later. The
     * bitmap is then clipped to a circle.
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private void setAvatarIcon(final ShortcutInfo.Builder shortcutBuilder, String email, String contactName) {
        final BitmapDrawable avatarDrawable;
        if (email != null) {
            final AvatarLoader avatarLoader = Locator.from(context).locate(AvatarLoader.class);
            avatarDrawable = avatarLoader.forEmail(email).getAvatarDrawable(contactName, context);
        } else {
            avatarDrawable = null;
        }

        final Bitmap avatarBitmap;
        if (avatarDrawable == null) {
            final PersistableBundle persistableBundle = new PersistableBundle();
            persistableBundle.putBoolean("need_update", true);
            shortcutBuilder.setExtras(persistableBundle);
            avatarBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar);
        } else {
            avatarBitmap = avatarDrawable.getBitmap();
        }
        //produces rounded bitmap
        final Bitmap output = Bitmap.createBitmap(avatarBitmap.getWidth(), avatarBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, avatarBitmap.getWidth(), avatarBitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The circle is centered and its radius is half the width; for a 96x96 bitmap it is at
        // (48, 48) with radius 48.
        canvas.drawCircle(avatarBitmap.getWidth() / 2f, avatarBitmap.getHeight() / 2f,
                avatarBitmap.getWidth() / 2f, paint);
        // SRC_IN keeps bitmap pixels only where the circle was drawn, so the corners stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(avatarBitmap, rect, rect, paint);
        shortcutBuilder.setIcon(Icon.createWithBitmap(output));
    }
}
