package ru.pelraro.ui.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.Map;

import aol.mail.login.app.R;
import ru.pelraro.ui.fragments.adapter.LetterDrawable;

/**
 * Gives the pictures shown beside address-book entries: the first letter of the name on a
 * circle whose colour the address picks. Pictures are kept in a cache that the screens share.
 */
public class DataLoader {

    private static final int[] COLORS = {0xff5c6bc0, 0xff26a69a, 0xffef6c00, 0xffab47bc, 0xff8d6e63, 0xff42a5f5};

    private final Context context;
    private final Map<String, Drawable> cache;

    DataLoader(Context context, Map<String, Drawable> cache) {
        this.context = context;
        this.cache = cache;
    }

    public Drawable getAvatar(String name, String address) {
        String key = name + "\n" + address;
        synchronized (cache) {
            Drawable avatar = cache.get(key);
            if (avatar == null) {
                int color = COLORS[Math.abs(String.valueOf(address).hashCode() % COLORS.length)];
                int size = context.getResources().getDimensionPixelSize(R.dimen.contact_avatar_size);
                avatar = new LetterDrawable(LetterDrawable.firstLetter(name != null ? name : address), size, 0xffffffff, color);
                cache.put(key, avatar);
            }
            return avatar;
        }
    }
}
