package ru.pelraro.logic.pushfilters;

/**
 * A push filter for one item (a folder, a social network, a service) of an account.
 */
public interface PushFilterItem extends PushFilter {

    String getAccount();

    Long getItemId();
}
