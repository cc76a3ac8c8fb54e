/*
 * Sealed base that wraps a CharSequence, so only the subclasses declared alongside it carry auth
 * text.
 */
package ru.pelraro.ui.auth.twostep

sealed class AuthTextHolder(
    private val text: CharSequence
) {
    fun getText(): CharSequence {
        return text
    }
}
