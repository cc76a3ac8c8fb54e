/*
 * Marks a CharSequence as password text, so it has a different type from LoginText.
 */
package ru.pelraro.ui.auth.twostep

class PasswordText(
    text: CharSequence
) : AuthTextHolder(text)
