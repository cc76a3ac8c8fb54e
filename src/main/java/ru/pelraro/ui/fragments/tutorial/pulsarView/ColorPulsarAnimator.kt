/*
 * Draws a coloured pulse around an avatar: a filled circle grows from the avatar's edge out to the
 * outer edge of the border, and a fixed border circle is drawn at the avatar's radius. applyParams
 * must run before start, because start reads innerRadius and maxRadius to set the pulse range.
 * start builds a loop: a delayed pulse starts the fade-in through afterEnd and, while active, the
 * fade-out through afterLast, and the fade-out's afterLast hook restarts the pulse while still
 * active.
 */
package ru.pelraro.ui.fragments.tutorial.pulsarView

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.support.annotation.ColorInt
import android.view.animation.DecelerateInterpolator
import aol.mail.login.app.R
import ru.pelraro.ui.fragments.tutorial.AvatarParams
import ru.pelraro.ui.fragments.tutorial.afterEnd
import ru.pelraro.ui.fragments.tutorial.afterLast

class ColorPulsarAnimator(@ColorInt private val color: Int,
                          private val context: Context,
                          listener: PulsarListener?) : PulsarAnimator(listener) {

    companion object {
        private const val PULSE_DURATION = 700L
        private const val PULSE_DURATION_DELAY = 500L
        private const val FADE_DURATION = 700L
        private const val FADE_DURATION_REVERSE = 400L
        private const val MAX_ALPHA = 100
    }

    init {
        borderWidth = context.resources.getDimensionPixelSize(R.dimen.pulsar_view_border)
    }

    override fun draw(canvas: Canvas) {
        // The growing filled circle is drawn first, so the border circle at the avatar radius is
        // painted over it.
        canvas.drawCircle(centerX, centerY, outerRadius, paint)
        canvas.drawCircle(centerX, centerY, innerRadius, borderPaint)
    }

    override fun start() {
        startPulseAnimation()
        startFadeAnimation()
    }

    private fun startPulseAnimation() {
        val animator = ValueAnimator.ofFloat(innerRadius, maxRadius)
        animator.duration = PULSE_DURATION
        animator.addUpdateListener { animation ->
            if (isActive) {
                outerRadius = animation.animatedValue as Float
                listener?.onPulsarUpdate()
            }
        }
        // These hooks read the fadeInAnimator and fadeOutAnimator fields, which startFadeAnimation
        // fills in right after this method within start, so the fields are set before any hook
        // runs.
        animator.afterEnd { fadeInAnimator?.start() }
        animator.afterLast { if (isActive) fadeOutAnimator?.start() }
        animator.startDelay = PULSE_DURATION_DELAY
        animator.start()
        pulseAnimator = animator
    }

    private fun startFadeAnimation() {
        val fadeInAnimator = ValueAnimator.ofInt(0, MAX_ALPHA)
        fadeInAnimator.duration = FADE_DURATION
        fadeInAnimator.addUpdateListener { animation ->
            fadeProgress = animation.animatedValue as Int
            paint.alpha = alpha
        }
        this.fadeInAnimator = fadeInAnimator

        val fadeOutAnimator = ValueAnimator.ofInt(MAX_ALPHA, 0)
        fadeOutAnimator.duration = FADE_DURATION_REVERSE
        fadeOutAnimator.interpolator = DecelerateInterpolator()
        fadeOutAnimator.addUpdateListener { animation ->
            fadeProgress = animation.animatedValue as Int
            paint.alpha = alpha
            listener?.onPulsarUpdate()
        }
        fadeOutAnimator.afterLast { if (isActive) pulseAnimator?.start() }
        this.fadeOutAnimator = fadeOutAnimator
    }

    override fun applyParams(params: AvatarParams) {
        // Example: an avatar size of 100 and a border of 4 give a centre of 54, a viewSize of 108,
        // a maxRadius of 54 and an innerRadius of 50, so the pulse widens from 50 to 54 px. The
        // division is an integer division, so a size of 101 also gives a half of 50.
        centerX = (params.avatar.getSize(context) / 2).toFloat() + borderWidth
        centerY = (params.avatar.getSize(context) / 2).toFloat() + borderWidth
        viewSize = (params.avatar.getSize(context) + 2 * borderWidth).toFloat()
        maxRadius = viewSize / 2
        innerRadius = (params.avatar.getSize(context) / 2).toFloat()
        paint.color = color
        // The pulse starts fully transparent; only the fade animators raise the alpha.
        paint.alpha = 0;
    }

}
