package ru.pelraro.logic.content;

/**
 * A drawable resource the configuration replaces: the resource name, the address of the new image
 * and the screen size type it is meant for.
 */
public class DrawableResEntry {

    private final String key;
    private final String drawableUrl;
    private final String screenSizeType;

    public DrawableResEntry(String key, String drawableUrl, String screenSizeType) {
        this.key = key;
        this.drawableUrl = drawableUrl;
        this.screenSizeType = screenSizeType;
    }

    public String getKey() {
        return key;
    }

    public String getDrawableUrl() {
        return drawableUrl;
    }

    public String getScreenSizeType() {
        return screenSizeType;
    }
}
