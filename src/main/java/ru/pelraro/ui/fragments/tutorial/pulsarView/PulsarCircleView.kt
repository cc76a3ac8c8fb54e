/*
 * A custom view that hosts one pulse animator at a time and acts as its listener. Each animator
 * update calls back here to invalidate the view, and onDraw hands the canvas to the current
 * animator. startAnimation must configure the animator before starting it, and the view
 * re-measures itself to the animator's viewSize.
 */
package ru.pelraro.ui.fragments.tutorial.pulsarView

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import ru.pelraro.ui.fragments.tutorial.AvatarParams

class PulsarCircleView : View, PulsarListener {

    private var currentAnimator: PulsarAnimator? = null
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measures as a square whose side is the animator's viewSize, whatever the parent offers;
        // without an animator, measures as a plain View.
        currentAnimator?.let { animator ->
            val viewSize = MeasureSpec.getSize(animator.viewSize.toInt())
            setMeasuredDimension(viewSize, viewSize)
        } ?: super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        currentAnimator?.draw(canvas)
    }

    fun startAnimation(animationType: AnimationType, params: AvatarParams) {
        val animator = animationType.createAnimator(this, context)
        animator.applyParams(params)
        // Requests a new layout so onMeasure picks up the viewSize that applyParams has just set.
        requestLayout()
        animator.start()
        // From here on, this animator is the one that is measured, drawn and told about
        // visibility.
        currentAnimator = animator
    }

    fun setAnimationActive(active: Boolean) {
        // Does nothing until startAnimation has been called.
        currentAnimator?.onVisibilityChanged(active)
    }

    /**
     * Every animator update ends here and schedules onDraw, which draws the current animator.
     */
    override fun onPulsarUpdate() {
        invalidate()
    }
}
