/*
 * Pulses the avatar's icon drawable: it is scaled up from nothing to full size about the avatar
 * centre, then faded in and out. applyParams must come first to supply the drawable and the
 * centre. start chains a delayed pulse to the fade-in and the fade-out through the afterEnd and
 * afterLast hooks, and the fade-out restarts the pulse while active. Each pulse step and each
 * fade-out step asks the listener to redraw.
 */
package ru.pelraro.ui.fragments.tutorial.pulsarView

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.animation.DecelerateInterpolator
import ru.pelraro.ui.fragments.tutorial.AvatarParams
import ru.pelraro.ui.fragments.tutorial.afterEnd
import ru.pelraro.ui.fragments.tutorial.afterLast

class DrawablePulsarAnimator(
        private val context: Context,
        listener: PulsarListener?) : PulsarAnimator(listener) {

    companion object {
        private const val PULSE_DURATION = 700L
        private const val PULSE_DURATION_DELAY = 500L
        private const val MAX_ALPHA = 230
        private const val FADE_DURATION = 700L
        private const val FADE_DURATION_REVERSE = 400L
    }

    private var drawable: Drawable? = null

    override fun draw(canvas: Canvas) {
        // Here outerRadius runs from 0 to 1 and serves as a scale factor, not a radius. For
        // example, at 0.5 the icon of a 100 px avatar is drawn at half size, centred on (50, 50).
        // Restoring in finally keeps the scale from leaking into later drawing on this canvas.
        val checkpoint = canvas.save()
        canvas.scale(outerRadius, outerRadius, centerX, centerY)
        try {
            // The alpha is set again on every draw, which also undoes the zeroing done in
            // onVisibilityChanged at the next draw.
            drawable?.alpha = alpha
            drawable?.draw(canvas)
        } finally {
            canvas.restoreToCount(checkpoint)
        }
    }

    override fun start() {
        startPulseAnimation()
        startFadeAnimation()
    }

    private fun startPulseAnimation() {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = PULSE_DURATION
        animator.addUpdateListener { animation ->
            outerRadius = animation.animatedValue as Float
            listener?.onPulsarUpdate()
        }
        animator.afterEnd { fadeInAnimator?.start() }
        animator.afterLast { fadeOutAnimator?.start() }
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

    override fun onVisibilityChanged(visibility: Boolean) {
        // Hides the icon at once, before the base class handles the change.
        drawable?.alpha = 0
        super.onVisibilityChanged(visibility)
    }

    override fun applyParams(params: AvatarParams) {
        // There is no border in this variant, so the view is exactly the avatar size and the
        // centre is half of it.
        viewSize = params.avatar.getSize(context).toFloat()
        centerX = (params.avatar.getSize(context) / 2).toFloat()
        centerY = (params.avatar.getSize(context) / 2).toFloat()
        maxRadius = viewSize / 2
        innerRadius = (params.avatar.getSize(context) / 2).toFloat()
        // The drawable may be null; draw then paints nothing.
        drawable = params.avatar.getIcon(context)
    }

}
