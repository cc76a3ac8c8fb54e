package ru.pelraro.logic.content;

/**
 * The kinds of ad content and the sizes of mail list an ad can be chosen for.
 */
public interface Advertising {

    enum Type {
        BANNERS, INTERSTITIAL
    }

    /**
     * How many mails the list holds, which decides the banners that fit it.
     */
    enum MailListSize {
        SMALL, MEDIUM, LARGE
    }
}
