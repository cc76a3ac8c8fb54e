/*
 * Animates a card between a fixed collapsed height and the natural height of its content. expand()
 * and collapse() both go through runAnimation, which starts a height animation on this view
 * alongside translation, fade and arrow-rotation animations that share one duration and
 * interpolator. A flag set there and cleared when the height animation ends drops any request made
 * in the meantime. Subclasses supply the animated views.
 */
package ru.pelraro.ui.fragments.mailbox.plates

import android.content.Context
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.FrameLayout

import aol.mail.login.app.R

import java.util.HashMap

abstract class AbstractPlate : FrameLayout {

    protected val mainContentHeight : Int

    /**
     * Cleared only in the height animation's end callback.
     */
    private var isAnimating : Boolean = false

    private val interpolator = FastOutSlowInInterpolator()

    abstract val hiddenContentDivider : View

    private var viewCache: HashMap<Int, View?>? = null

    abstract val mainContent: ViewGroup

    abstract val expandableViews : Array<View>

    abstract val arrowView : View

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mainContentHeight = context.resources.getDimensionPixelSize(R.dimen.mail_view_plate_main_content_height)
    }

    /**
     * Example: "1234567890123" becomes "1234567890…"; ten characters or fewer pass unchanged.
     */
    protected fun shorten(amount: String) : String {
        if (amount.length <= 10) {
            return amount
        }
        return amount.substring(0, 10) + '\u2026' // respective '...'
    }

    fun expand() {
        val animation = createExpandAnimation()
        // Translation 0 restores the expandable views at full opacity, and -180 degrees turns the
        // arrow to its expanded angle.
        runAnimation(animation, View.VISIBLE, 0f, -180f)
    }

    fun collapse() {
        val animation = createCollapseAnimation()
        // A negative offset slides the views up while fading them out, and +180 undoes the
        // rotation made by expand().
        runAnimation(animation, View.GONE, -context.resources.getDimension(R.dimen.mail_view_plate_animation_offset_for_content), 180f)
    }

    private fun runAnimation(animation: Animation, visibility: Int, translation : Float, rotation : Float) {
        if (isAnimating) {
            return
        }
        isAnimating = true
        animation.duration = ANIMATION_DURATION
        animation.interpolator = interpolator
        animation.setAnimationListener(object : android.view.animation.Animation.AnimationListener {
            override fun onAnimationEnd(animation: android.view.animation.Animation?) {
                isAnimating = false
            }

            override fun onAnimationRepeat(animation: android.view.animation.Animation?) {}

            override fun onAnimationStart(animation: android.view.animation.Animation?) {}

        })
        hiddenContentDivider.visibility = visibility
        animateViewsTranslation(translation)
        arrowView.animate().rotationBy(rotation).setInterpolator(interpolator).duration = ANIMATION_DURATION
        startAnimation(animation)
    }

    /**
     * (1 shl 30) - 1 is the largest size a MeasureSpec can encode, so AT_MOST leaves the height
     * effectively unbounded.
     */
    private fun createExpandAnimation(): Animation {
        // Measure the full height the content wants at the current width
        mainContent.measure(MeasureSpec.makeMeasureSpec(mainContent.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((1 shl 30) - 1, MeasureSpec.AT_MOST))
        val initHeight = mainContent.height
        val targetHeight = mainContent.measuredHeight
        return object : Animation() {
            override fun applyTransformation(f: Float, transformation: Transformation?) {
                mainContent.layoutParams.apply {
                    // Example: growing from 100 to 300 px, f = 0.5 gives 100 + 200 * 0.5 = 200; at
                    // the end WRAP_CONTENT replaces the number so the content can still resize
                    // later.
                    height = if (f >= 1f) LayoutParams.WRAP_CONTENT else initHeight + ((targetHeight - initHeight) * f).toInt()
                }
                mainContent.requestLayout()
            }
        }
    }

    private fun createCollapseAnimation(): Animation {
        // Example: shrinking from 300 to a collapsed 100 px, f = 0.25 gives 300 - 50 = 250 and f =
        // 1 gives 100.
        val initHeight = mainContent.measuredHeight
        return object : Animation() {
            override fun applyTransformation(f: Float, transformation: Transformation?) {
                mainContent.layoutParams.apply {
                    height = initHeight - ((initHeight - mainContentHeight) * f).toInt()
                }
                mainContent.requestLayout()
            }
        }
    }

    private fun animateViewsTranslation(translation : Float) {
        val alpha = if (translation >= 0f) 1f else 0f
        for (view in expandableViews) {
            view.animate().translationY(translation).alpha(alpha).setInterpolator(interpolator).duration = ANIMATION_DURATION
        }
    }

    /**
     * A missing view is stored as null, which counts as a miss, so it is searched for again on
     * every call.
     */
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    companion object {
        private const val ANIMATION_DURATION = 200L
    }
}
