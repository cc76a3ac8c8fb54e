/*
 * Shows a collapsible top-up plate with the provider's logo, a balance-threshold text and a phone
 * number, and sends toggle and refill clicks to its presenter. Every view lookup goes through
 * findCachedView, which stores each findViewById result per id. The expanded state is held in the
 * main content's layout height, WRAP_CONTENT when expanded and mainContentHeight when collapsed,
 * and the arrow's rotation follows it. The presenter must be assigned before the first click, and
 * the delegate does this right after setModel.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import aol.mail.login.app.R
import com.bumptech.glide.Glide
import ru.pelraro.mailapp.R.id as Ids
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlate
import ru.pelraro.uikit.view.FontButton
import ru.pelraro.uikit.view.FontTextView
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "MobilesPaymentView", logLevel = Level.D)
internal class MobilesPaymentView : AbstractPlate {
    private var model: MobilesPaymentModel? = null
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // Inflated without a parent and then added, so the layout's root becomes a child of this
        // plate.
        View.inflate(context, R.layout.mailview_mobiles_payment_view, null).also { mainView -> addView(mainView) }
        // The lambdas read presenter only at click time, so it can be set after construction; a
        // click before it is set throws, because it is lateinit.
        findCachedView(Ids.toggleView).setOnClickListener { presenter.onToggleClick() }
        (findCachedView(Ids.refillButton) as FontButton).setOnClickListener { presenter.onRefillClick() }
    }

    lateinit var presenter: MobilesPaymentPresenter

    fun setModel(model: MobilesPaymentModel?) {
        // Passing null clears the stored model but leaves the views showing whatever was bound
        // before.
        this.model = model
        this.model?.let { bindModel(it) }
    }

    fun isExpanded(): Boolean {
        // Counts as expanded only when taller than the collapsed height. Content laid out at
        // exactly mainContentHeight, or not yet measured with height 0, reads as collapsed.
        return (findCachedView(Ids.mainContent) as ConstraintLayout).height > mainContentHeight
    }

    /**
     * The cast succeeds because the array's runtime type is FontTextView[], which the JVM treats
     * as a View[].
     */
    override val expandableViews: Array<View> get() = textViews as Array<View>

    /**
     * A new array is built on every access.
     */
    val textViews: Array<FontTextView> get() = arrayOf(
            findCachedView(Ids.titleText) as FontTextView,
            findCachedView(Ids.phoneNumber) as FontTextView
    )

    override val mainContent: ViewGroup get() = findCachedView(Ids.mainContent) as ConstraintLayout

    override val arrowView: View get() = findCachedView(Ids.arrowExpandContent) as ImageView

    override val hiddenContentDivider: View get() = findCachedView(Ids.hiddenContentDivider)

    private fun bindModel(model: MobilesPaymentModel) {
        Glide.with(findCachedView(Ids.providerLogo) as ImageView)
                .load(model.logoUrl)
                .into(findCachedView(Ids.providerLogo) as ImageView)
        (findCachedView(Ids.amount) as FontTextView).apply {
            // The model's amount is inserted into the balance text through the string resource's
            // format argument.
            text = context.getString(R.string.mobiles_payment_view_balance_less_than, model.amount)
        }
        (findCachedView(Ids.phoneNumber) as FontTextView).apply {
            text = model.phoneNumber
        }
        // WRAP_CONTENT lets the content take its full height; the requestLayout call at the end
        // applies whichever height was set.
        if (model.expanded) {
            (findCachedView(Ids.mainContent) as ConstraintLayout).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            (findCachedView(Ids.arrowExpandContent) as ImageView).apply {
                rotation = -180f
            }
        } else {
            (findCachedView(Ids.mainContent) as ConstraintLayout).layoutParams.height = mainContentHeight
            (findCachedView(Ids.arrowExpandContent) as ImageView).rotation = 0f
        }
        (findCachedView(Ids.mainContent) as ConstraintLayout).requestLayout()
    }

    private var viewCache : HashMap<Int, View>?=null

    override fun findCachedView(id: Int): View {
        // The map is created on first lookup.
        if(viewCache == null) viewCache = HashMap()
        var v = viewCache!![id]
        if(v == null) {
            v = findViewById(id)
            // If the id is not found, null is stored and the non-null assertion below throws.
            viewCache!![id] = v
        }
        return v!!
    }

}
