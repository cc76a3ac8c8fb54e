package ru.pelraro.ui.fragments.mailbox.plates.fines

import ru.pelraro.config.Configuration

/**
 * What the fine plate shows: the amount (and the discounted one, with the date the discount
 * ends), the document, the article and place of the violation, whether there are photos, the
 * plate's skin, and whether it is expanded.
 */
data class FinesViewModel(
        val hasDiscount: Boolean,
        val amount: String?,
        val description: String?,
        val documentNumber: String?,
        val violationPlace: String?,
        val discountDate: String,
        val isShowPhotos: Boolean,
        val isExpanded: Boolean,
        val skin: Configuration.GibddPlateSkin,
        val amountWithDiscount: String?)
