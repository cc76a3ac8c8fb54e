/*
 * Holds two auth view flags, which UniversalAuthPresenter fills from the configuration.
 */
package ru.pelraro.ui.auth.twostep

data class AuthConfiguration(
    val isKeyboardOpen: Boolean = true,
    val isLockedWhileEmpty: Boolean = false
)
