/*
 * Renders a fine's payment plate from a FinesViewModel. The init block inflates the layout and
 * forwards clicks on the expand area, the pay button and the photos link to the presenter.
 * setModel binds each model value into its row. Each optional row is shown or hidden by a null
 * check, the skin then hides further rows, and the expanded flag sets the content height and the
 * arrow rotation. The AbstractPlate overrides give the base class the content, arrow, divider and
 * expandable views it animates.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import aol.mail.login.app.R
import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.R as AppIds
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlate
import ru.pelraro.uikit.view.FontButton
import ru.pelraro.uikit.view.FontTextView

class FinesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AbstractPlate(context, attrs, defStyleAttr) {

	lateinit var presenter: FinesViewPresenter
	private var model: FinesViewModel? = null

	init {
		addView(View.inflate(context, R.layout.mailview_fines_view, null))

		// The listeners read presenter only at click time, so it must be assigned before the first
		// click; reading it unset throws UninitializedPropertyAccessException.
		findViewById<View>(AppIds.id.expandCollapseArea).setOnClickListener { presenter.toggleExpanded() }
		findViewById<FontButton>(AppIds.id.payButton).setOnClickListener { presenter.onPayClicked() }
		findViewById<FontTextView>(AppIds.id.showPhoto).setOnClickListener { presenter.onShowPhotosClicked() }
	}

	fun setModel(model: FinesViewModel?) {
		this.model = model
		// A null model is stored but nothing is rebound, so the rows keep their previous contents.
		model?.run(this::bindData)
	}

	fun isExpanded(): Boolean {
		val mainContent = findViewById<ConstraintLayout>(AppIds.id.mainContent)
		// Expanded means the content is taller than the collapsed height; for example, with a
		// collapsed height of 200 px, a content height of 340 gives true and 200 gives false.
		return mainContent.height > mainContentHeight
	}

	override val mainContent: ViewGroup get() {
		return findViewById(AppIds.id.mainContent)
	}

	override val arrowView: View get() {
		return findViewById(AppIds.id.arrowExpandContent)
	}

	override val hiddenContentDivider: View get() {
		return findViewById(AppIds.id.hiddenContentDivider)
	}

	override val expandableViews: Array<View> get() {
		// The cast succeeds at runtime because JVM arrays are covariant.
		return getFontTextViews() as Array<View>
	}

	fun getFontTextViews(): Array<FontTextView> {
		// Lists every row the base class treats as expandable, including the photos link.
		return arrayOf(
				findViewById(AppIds.id.payWithDiscountTop), findViewById(AppIds.id.forDocumentLabel), findViewById(AppIds.id.documentNumber),
				findViewById(AppIds.id.description), findViewById(AppIds.id.violationPlace), findViewById(AppIds.id.payWithDiscountBottom),
				findViewById(AppIds.id.showPhoto)
		)
	}

	private fun bindData(model: FinesViewModel) {
		if (model.hasDiscount) {
			// With a discount, the amount row shows amountWithDiscount, and both discount rows
			// show the same "pay until" message built from discountDate.
			findViewById<FontTextView>(AppIds.id.amount).text = String.format(context.getString(R.string.fines_view_amount_with_discount), model.amountWithDiscount)
			findViewById<FontTextView>(AppIds.id.payWithDiscountTop).visibility = View.VISIBLE
			findViewById<FontTextView>(AppIds.id.payWithDiscountBottom).visibility = View.VISIBLE
			val discountMessage = context.getString(R.string.fines_view_pay_with_discount_until, model.discountDate)
			findViewById<FontTextView>(AppIds.id.payWithDiscountTop).text = discountMessage
			findViewById<FontTextView>(AppIds.id.payWithDiscountBottom).text = discountMessage
		} else {
			// Without a discount, the plain amount is shown and both discount rows are hidden.
			findViewById<FontTextView>(AppIds.id.amount).text = String.format(context.getString(R.string.fines_view_amount), model.amount)
			findViewById<FontTextView>(AppIds.id.payWithDiscountTop).visibility = View.GONE
			findViewById<FontTextView>(AppIds.id.payWithDiscountBottom).visibility = View.GONE
		}

		if (model.documentNumber != null) {
			findViewById<FontTextView>(AppIds.id.forDocumentLabel).visibility = View.VISIBLE
			findViewById<FontTextView>(AppIds.id.documentNumber).visibility = View.VISIBLE
			findViewById<FontTextView>(AppIds.id.documentNumber).text = String.format(context.getString(R.string.fines_view_document_number_template), model.documentNumber)
		} else {
			findViewById<FontTextView>(AppIds.id.forDocumentLabel).visibility = View.GONE
			findViewById<FontTextView>(AppIds.id.documentNumber).visibility = View.GONE
		}

		if (model.description != null) {
			findViewById<FontTextView>(AppIds.id.description).visibility = View.VISIBLE
			findViewById<FontTextView>(AppIds.id.description).text = model.description
		} else {
			findViewById<FontTextView>(AppIds.id.description).visibility = View.GONE
		}

		if (model.violationPlace != null) {
			findViewById<FontTextView>(AppIds.id.violationPlace).visibility = View.VISIBLE
			findViewById<FontTextView>(AppIds.id.violationPlace).text = model.violationPlace
		} else {
			findViewById<FontTextView>(AppIds.id.violationPlace).visibility = View.GONE
		}

		findViewById<FontTextView>(AppIds.id.showPhoto).visibility = if (model.isShowPhotos) View.VISIBLE else View.GONE
		// applySkin runs after the null checks, so it can only hide more rows; for example,
		// COMPACT with a discount leaves only the bottom discount message visible.
		applySkin(model.skin)

		if (model.isExpanded) {
			// WRAP_CONTENT lets the content take its full height, and -180 turns the arrow over.
			findViewById<ConstraintLayout>(AppIds.id.mainContent).layoutParams.height = WRAP_CONTENT
			// The collapsed branch resets the arrow's rotation.
			findViewById<ImageView>(AppIds.id.arrowExpandContent).rotation = -180f
		} else {
			findViewById<ConstraintLayout>(AppIds.id.mainContent).layoutParams.height = mainContentHeight
			findViewById<ImageView>(AppIds.id.arrowExpandContent).rotation = 0f
		}
		// The height is changed on the existing layoutParams object in place, so a layout pass has
		// to be requested explicitly.
		findViewById<ConstraintLayout>(AppIds.id.mainContent).requestLayout()
	}

	private fun applySkin(skin: Configuration.GibddPlateSkin) {
		when (skin) {
			Configuration.GibddPlateSkin.COMPACT -> {
				findViewById<FontTextView>(AppIds.id.payWithDiscountTop).visibility = View.GONE
				findViewById<FontTextView>(AppIds.id.description).visibility = View.GONE
				findViewById<FontTextView>(AppIds.id.violationPlace).visibility = View.GONE
			}
			Configuration.GibddPlateSkin.EXTENDED -> {
				findViewById<FontTextView>(AppIds.id.forDocumentLabel).visibility = View.GONE
				findViewById<FontTextView>(AppIds.id.payWithDiscountBottom).visibility = View.GONE
			}
		}
	}
}
