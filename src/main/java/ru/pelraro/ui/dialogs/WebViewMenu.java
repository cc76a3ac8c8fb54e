package ru.pelraro.ui.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The menu of a long press in the mail's web view: the actions on the address, link or image
 * pressed, each keeping what was pressed (the hit's text and type).
 */
public class WebViewMenu {

    /**
     * The item picked, from the result of the menu's dialog; null without one.
     */
    public static Item getResult(Intent intent) {
        return intent == null ? null : (Item) intent.getSerializableExtra("extra_item_click_action");
    }

    public static class Item implements ActionDialog.ActionItem, Serializable {

        private static final long serialVersionUID = -4209176315829464117L;

        private final int id;
        private final int titleRes;
        private final String extra;
        private final int type;

        Item(int id, int titleRes, String extra, int type) {
            this.id = id;
            this.titleRes = titleRes;
            this.extra = extra;
            this.type = type;
        }

        @Override
        public int getId() {
            return id;
        }

        public String getExtra() {
            return extra;
        }

        public int getType() {
            return type;
        }

        @Override
        public String toString(Context context) {
            return context.getString(titleRes);
        }

        @Override
        public int getIconResId() {
            return 0;
        }

        @Override
        public String getTag(Context context) {
            return context.getResources().getResourceEntryName(id);
        }
    }

    public static class Builder {

        private final List<Item> items = new ArrayList<>();
        private String header;

        public Builder addItem(int id, int titleRes, String extra, int type) {
            items.add(new Item(id, titleRes, extra, type));
            return this;
        }

        /**
         * The text shown above the items (the pressed image's address).
         */
        public Builder setHeader(String header) {
            this.header = header;
            return this;
        }

        public ActionDialog build() {
            ActionDialog dialog = new ActionDialog();
            Bundle args = ActionDialog.createArgs(0, items.toArray(new ActionDialog.ActionItem[0]));
            args.putString("header", header);
            dialog.setArguments(args);
            return dialog;
        }
    }
}
