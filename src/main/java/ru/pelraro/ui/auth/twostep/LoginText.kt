/*
 * Marks a CharSequence as login text and leaves the wrapped text unchanged.
 */
package ru.pelraro.ui.auth.twostep

class LoginText(
    text: CharSequence
) : AuthTextHolder(text)
