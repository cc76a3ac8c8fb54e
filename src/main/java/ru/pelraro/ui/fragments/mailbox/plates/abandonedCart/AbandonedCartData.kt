package ru.pelraro.ui.fragments.mailbox.plates.abandonedCart

/**
 * What the abandoned-cart plate shows: the cart's amount and description, and whether the plate
 * is expanded.
 */
data class AbandonedCartData(val amount: String, val description: String, val isExpanded: Boolean)
