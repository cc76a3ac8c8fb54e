/*
 * An immutable value that tells the category plate how to draw a mail's category: its kind, an
 * icon resource, the icon's tint and a name string resource. Two models are equal when all four
 * fields match, so a plate can compare an old model with a new one and skip redrawing when nothing
 * changed.
 */
package ru.pelraro.ui.fragments.mailbox.category;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

/**
 * How the category plate of a mail shows its category: the kind, an icon with its tint and the
 * category's name.
 */
public class CategoryViewModel {

    /**
     * METATHREAD and TRANSACTION are category kinds; NO_CATEGORY stands for a mail without a
     * category.
     */
    public enum Type {
        METATHREAD, TRANSACTION, NO_CATEGORY
    }

    private final Type type;
    @DrawableRes
    private final int icon;
    @ColorInt
    private final int iconTintColor;
    @StringRes
    private final int name;

    /**
     * The type is not checked for null, but hashCode needs it to be non-null.
     */
    public CategoryViewModel(Type type, @DrawableRes int icon, @ColorInt int iconTintColor, @StringRes int name) {
        this.type = type;
        this.icon = icon;
        this.iconTintColor = iconTintColor;
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public int getIcon() {
        return icon;
    }

    public int getIconTintColor() {
        return iconTintColor;
    }

    public int getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CategoryViewModel)) {
            return false;
        }
        CategoryViewModel other = (CategoryViewModel) o;
        // Compares all four fields by value, and the enum by identity. Because the check uses
        // instanceof, a subclass instance can also compare equal.
        return type == other.type && icon == other.icon && iconTintColor == other.iconTintColor && name == other.name;
    }

    @Override
    public int hashCode() {
        // Combines the fields in order with the factor 31; with a type hash h, icon 1, tint 2 and
        // name 3 it gives ((h*31+1)*31+2)*31+3, and overflow wraps around silently.
        return ((type.hashCode() * 31 + icon) * 31 + iconTintColor) * 31 + name;
    }
}
