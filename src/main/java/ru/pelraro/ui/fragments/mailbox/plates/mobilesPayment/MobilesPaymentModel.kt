package ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment

/**
 * What the mobile top-up plate shows: the balance below which to top up, the phone number, the
 * provider's logo, and whether the plate is expanded.
 */
data class MobilesPaymentModel(val amount: String, val phoneNumber: String, val logoUrl: String, val expanded: Boolean)
