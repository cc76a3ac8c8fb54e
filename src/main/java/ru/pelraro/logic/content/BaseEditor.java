package ru.pelraro.logic.content;

/**
 * A change that runs once started; T is the concrete editor so calls chain. The ads editors take
 * the ads (ids or banners) and the actions on them that are recorded.
 */
public interface BaseEditor<T extends BaseEditor<?>> {

    T start();

    T setCallback(DataManager.ResultHandler<DataManager.CompletedCallback> callback);

    T addBanners(AdvertisingContent2... banners);

    T addIds(Long... ids);

    T setTimestamp(long timestamp);

    T setPosition(int position);

    T clickAction();

    T deeplinkAction();

    T scrollAction();

    T closeAction();

    T sendRefreshTime();
}
