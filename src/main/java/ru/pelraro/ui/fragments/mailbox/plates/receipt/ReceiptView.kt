/*
 * Renders a receipt plate: it inflates its layout, tints the paid icon, and sends clicks on the
 * expand area, pay button, show-receipt link and find-out-more link to presenter. Setting a
 * non-null model fills the amount, the optional period, payer and receipt rows, and applies the
 * expanded or collapsed height. The overridden AbstractPlate properties look views up by id on
 * every read. presenter must be assigned before any click reaches the view.
 */
package ru.pelraro.ui.fragments.mailbox.plates.receipt

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import aol.mail.login.app.R

import ru.pelraro.mailapp.R.id as AppIds
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlate
import ru.pelraro.uikit.view.FontButton
import ru.pelraro.uikit.view.FontTextView

class ReceiptView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AbstractPlate(context, attrs, defStyle) {

    /**
     * Each click listener reads this only when a click arrives, so leaving it unset fails at the
     * first click rather than during construction.
     */
    lateinit var presenter: ReceiptViewPresenter

    /**
     * Setting null keeps whatever was bound before; only a non-null value rebinds the fields.
     */
    var model: ReceiptViewModel? = null
        set(value) {
            field = value
            value?.let {
                bindModel(it)
            }
        }

    init {
        addView(inflate(context, R.layout.mailview_receipt_view, null))
        // Index 0 of compoundDrawables is the left drawable; SRC_IN recolors its opaque pixels
        // with the success color and keeps its shape.
        with(findViewById<FontTextView>(AppIds.paid).compoundDrawables[0]) {
            colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.mail_view_plate_operation_successful_color), PorterDuff.Mode.SRC_IN)
        }
        findViewById<View>(AppIds.expandArea).setOnClickListener { presenter.toggleExpanded() }
        findViewById<FontButton>(AppIds.payButton).setOnClickListener { presenter.onPayClicked() }
        findViewById<FontTextView>(AppIds.showReceipt).setOnClickListener { presenter.onShowReceiptClicked() }
        findViewById<View>(AppIds.findOutMore).setOnClickListener { presenter.onFindOutMoreClicked() }
    }

    /**
     * Expanded means taller than the collapsed height that bindModel assigns: a height of 120
     * against a collapsed 80 reads as expanded, and exactly 80 reads as collapsed.
     */
    val isExpanded: Boolean
        get() = (findViewById(AppIds.mainContent) as ConstraintLayout).height > mainContentHeight

    override val mainContent: ViewGroup get() {
        return findViewById(AppIds.mainContent) as ConstraintLayout
    }

    override val arrowView: View get() {
        return findViewById(AppIds.arrowExpandContent) as ImageView
    }

    override val hiddenContentDivider: View get() {
        return findViewById(AppIds.hiddenContentDivider)
    }

    /**
     * Reuses getTextFields, so the same nine views are reported as expandable.
     */
    override val expandableViews: Array<View> get() =
            getTextFields() as Array<View>

    /**
     * Looks up nine views on every call: the labels and their values, the receipt link, the hidden
     * amount and the extra info. Every id must exist in the inflated layout, or the cast fails.
     */
    fun getTextFields(): Array<FontTextView> =
            arrayOf(findViewById(AppIds.periodLabel) as FontTextView,
                    findViewById(AppIds.payerLabel) as FontTextView,
                    findViewById(AppIds.accountLabel) as FontTextView,
                    findViewById(AppIds.showReceipt) as FontTextView,
                    findViewById(AppIds.period) as FontTextView,
                    findViewById(AppIds.payer) as FontTextView,
                    findViewById(AppIds.account) as FontTextView,
                    findViewById(AppIds.amountHidden) as FontTextView,
                    findViewById(AppIds.extraInfo) as FontTextView)

    private fun bindModel(model: ReceiptViewModel) {

        (findViewById(AppIds.amount) as FontTextView).text = String.format(
                context.getString(R.string.receipt_view_bill_text), model.amount)
        // Each label is shown or hidden together with its value, so a missing field leaves no
        // caption without a value.
        if (model.period != null) {
            (findViewById(AppIds.period) as FontTextView).text = model.period
            (findViewById(AppIds.periodLabel) as FontTextView).visibility = View.VISIBLE
            (findViewById(AppIds.period) as FontTextView).visibility = View.VISIBLE
        } else {
            (findViewById(AppIds.periodLabel) as FontTextView).visibility = View.GONE
            (findViewById(AppIds.period) as FontTextView).visibility = View.GONE
        }

        if (model.payer != null) {
            (findViewById(AppIds.payer) as FontTextView).text = model.payer
            (findViewById(AppIds.payerLabel) as FontTextView).visibility = View.VISIBLE
            (findViewById(AppIds.payer) as FontTextView).visibility = View.VISIBLE
        } else {
            (findViewById(AppIds.payerLabel) as FontTextView).visibility = View.GONE
            (findViewById(AppIds.payer) as FontTextView).visibility = View.GONE
        }

        // The link text is a string resource id chosen by the presenter, not a literal string.
        if (model.isShowReceipt) {
            (findViewById(AppIds.showReceipt) as FontTextView).setText(model.showReceiptText)
            (findViewById(AppIds.showReceipt) as FontTextView).visibility = View.VISIBLE
        } else {
            (findViewById(AppIds.showReceipt) as FontTextView).visibility = View.GONE
        }

        (findViewById(AppIds.account) as FontTextView).text = model.account
        (findViewById(AppIds.amountHidden) as FontTextView).text = String.format(
                context.getString(R.string.receipt_view_amount), shorten(model.amount))

        // Expanded lets the content size itself and turns the arrow around; collapsed pins the
        // height to mainContentHeight. The layoutParams are changed in place, so the requestLayout
        // call afterwards is what applies the new height.
        if (model.isExpanded) {
            (findViewById(AppIds.mainContent) as ConstraintLayout).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            (findViewById(AppIds.arrowExpandContent) as ImageView).rotation = -180f
        } else {
            (findViewById(AppIds.mainContent) as ConstraintLayout).layoutParams.height = mainContentHeight
            (findViewById(AppIds.arrowExpandContent) as ImageView).rotation = 0f
        }
        (findViewById(AppIds.mainContent) as ConstraintLayout).requestLayout()
    }
}
