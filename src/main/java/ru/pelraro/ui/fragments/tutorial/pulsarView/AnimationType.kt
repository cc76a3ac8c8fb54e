/*
 * Picks which pulse animator a view gets. Each subtype builds its own animator from the listener
 * and context it is given, and the colour subtype also passes on the colour it holds.
 */
package ru.pelraro.ui.fragments.tutorial.pulsarView

import android.content.Context
import android.support.annotation.ColorInt

sealed class AnimationType {
    abstract fun createAnimator(listener: PulsarListener, context: Context): PulsarAnimator

    class DrawableAnimationType() : AnimationType() {
        override fun createAnimator(listener: PulsarListener, context: Context): PulsarAnimator {
            return DrawablePulsarAnimator(context, listener)
        }
    }

    class ColorAnimationType(@ColorInt private val color: Int) : AnimationType() {
        override fun createAnimator(listener: PulsarListener, context: Context): PulsarAnimator {
            return ColorPulsarAnimator(color, context, listener)
        }
    }
}
