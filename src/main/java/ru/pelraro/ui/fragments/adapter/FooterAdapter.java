package ru.pelraro.ui.fragments.adapter;

/**
 * The name another version of the mail view gives the ad banner of its content; here that is
 * {@link ContentAdapter}, which extends it.
 */
public interface FooterAdapter {
}
