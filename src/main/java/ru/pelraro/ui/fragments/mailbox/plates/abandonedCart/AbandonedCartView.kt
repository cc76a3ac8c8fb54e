/*
 * Displays an abandoned-cart bill as a collapsible plate. The constructor inflates the layout,
 * tints an icon and forwards each click to the presenter, and bindData fills the texts and sets
 * the expanded or collapsed height without animation. The expand and collapse animations come from
 * AbstractPlate, which slides and fades the four views in amountViews. Views are fetched through
 * this class's own id-keyed cache, which overrides the parent lookup.
 */
package ru.pelraro.ui.fragments.mailbox.plates.abandonedCart

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.text.Layout
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import aol.mail.login.app.R

import java.util.HashMap

import ru.pelraro.mailapp.AppIds
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlate
import ru.pelraro.uikit.view.FontButton
import ru.pelraro.uikit.view.FontTextView

class AbandonedCartView : AbstractPlate {

    override val expandableViews: Array<View>
        get() = amountViews as Array<View>

    /**
     * Must be assigned before the user clicks anything, since every click listener calls it and
     * reading it earlier throws.
     */
    lateinit var presenter: AbandonedCartPresenter

    private var data: AbandonedCartData? = null

    private var viewCache: HashMap<Int, View?>? = null

    override val mainContent: ViewGroup
        get() = (findCachedView(AppIds.Ids.mainContent) as ConstraintLayout)

    override val arrowView: View
        get() = findCachedView(AppIds.Ids.arrowExpandContent) as ImageView

    override val hiddenContentDivider: View
        get() = findCachedView(AppIds.Ids.hiddenContentDivider)!!

    /**
     * A number of views to expand/collapse on arrow click.
     */
    val amountViews: Array<FontTextView>
        get() = arrayOf(
                findCachedView(AppIds.Ids.descriptionHidden) as FontTextView,
                findCachedView(AppIds.Ids.amountHidden) as FontTextView,
                findCachedView(AppIds.Ids.showOrder) as FontTextView,
                findCachedView(AppIds.Ids.hiddenNote) as FontTextView)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // The layout is inflated without a parent and then added as a child, so the lookups below
        // can find its views.
        addView(inflate(context, R.layout.mailview_abandoned_cart_view, null))

        // Index 0 of getCompoundDrawables is the left drawable; SRC_IN keeps its shape and fills
        // it with the success color.
        val daughnutIcon: Drawable = (findCachedView(AppIds.Ids.bought) as FontTextView).getCompoundDrawables()[0]
        daughnutIcon.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.mail_view_plate_operation_successful_color), PorterDuff.Mode.SRC_IN)

        // Each listener only forwards to the presenter, which decides what to open and what to
        // log.
        findCachedView(AppIds.Ids.toggleContent)!!.setOnClickListener({ presenter.onContentToggle() })
        (findCachedView(AppIds.Ids.buyButton) as FontButton).setOnClickListener({ presenter.onBuyClicked() })
        (findCachedView(AppIds.Ids.showOrder) as FontTextView).setOnClickListener({ presenter.onShowOrderClicked() })
        findCachedView(AppIds.Ids.findOutMore)!!.setOnClickListener({ presenter.onFindOutMoreClicked() })
    }

    /**
     * Null clears the stored data but leaves the previous texts on screen.
     */
    fun bindData(data: AbandonedCartData?) {
        this.data = data

        this.data?.let { populateContent(it) }
    }

    /**
     * True whenever the current height exceeds the collapsed height, so a plate partway through
     * expanding already counts as expanded.
     */
    fun isContentExpanded() = mainContent.height > mainContentHeight

    private fun populateContent(data: AbandonedCartData) {
        val descriptionFormatter = context.getString(R.string.abandoned_cart_view_description_with_amount_template)
        (findCachedView(AppIds.Ids.descriptionWithAmount) as FontTextView).text = String.format(descriptionFormatter, data.description, data.amount)
        (findCachedView(AppIds.Ids.descriptionWithAmount) as FontTextView).addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            // Holds the trimmed description, with a trailing ellipsis that every trim leaves at
            // the end.
            private val builder = StringBuilder(data.description).append('\u2026')

            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // While the last line is ellipsized, the character just before the ellipsis is
                // dropped and the text reformatted; for example "Sneakers…" becomes "Sneaker…", so
                // only the description shortens and the amount is never cut.
                while ((findCachedView(AppIds.Ids.descriptionWithAmount) as FontTextView).isEllipsized()) {
                    builder.deleteCharAt(builder.length - 2)
                    (findCachedView(AppIds.Ids.descriptionWithAmount) as FontTextView).text = String.format(descriptionFormatter, builder.toString(), data.amount)
                }
            }

            private fun TextView.isEllipsized(): Boolean {
                val layout: Layout? = this.layout
                return layout?.let {
                    // Only the last line's ellipsis count is checked, and a layout that is not yet
                    // built counts as not ellipsized.
                    it.lineCount > 0 && it.getEllipsisCount(it.lineCount - 1) > 0
                } ?: false
            }

        })

        (findCachedView(AppIds.Ids.descriptionHidden) as FontTextView).text = data.description
        (findCachedView(AppIds.Ids.amountHidden) as FontTextView).text = String.format(context.getString(R.string.abandoned_cart_view_amount), shorten(data.amount))

        // Check was last state and set proper layout parameters
        if (data.isExpanded) {
            (findCachedView(AppIds.Ids.mainContent) as ConstraintLayout).layoutParams.apply {
                // WRAP_CONTENT matches the height the expand animation ends on, just as -180 below
                // matches the arrow angle that expand() leaves.
                height = LayoutParams.WRAP_CONTENT
            }
            (findCachedView(AppIds.Ids.arrowExpandContent) as ImageView).rotation = -180f
        } else {
            (findCachedView(AppIds.Ids.mainContent) as ConstraintLayout).layoutParams.apply {
                // Collapsed state uses the fixed height and the arrow's rest angle.
                height = mainContentHeight
            }
            (findCachedView(AppIds.Ids.arrowExpandContent) as ImageView).rotation = 0f
        }
        (findCachedView(AppIds.Ids.mainContent) as ConstraintLayout).requestLayout()
    }

    /**
     * Same lazy id cache as the parent's, but kept in this class's own map.
     */
    override fun findCachedView(id: Int): View? {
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
}
