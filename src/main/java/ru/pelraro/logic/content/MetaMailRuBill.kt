/*
 * Holds bill data as an immutable value: four non-null strings and a Boolean are required, twenty
 * further fields are nullable strings, and photos is a non-null list; as a data class it derives
 * equality, copy and toString from all of them.
 */
package ru.pelraro.logic.content

data class MetaMailRuBill(
        val skin: String,
        val show: Boolean,
        val merchantId: String,
        val paymentURL: String,
        val detailedURL: String,
        val amount: String?,
        val receiver: String?,
        val currency: String?,
        val description: String?,
        val address: String?,
        val remains: String?,
        val total: String?,
        val phone: String?,
        val period: String?,
        val payer: String?,
        val previewImage: String?,
        val linkReceipt: String?,
        val attachId: String?,
        val providerLogo: String?,
        val rechargeThreshold: String?,
        val amountWithDiscount: String?,
        val articleKoapDescription: String?,
        val violationPlace: String?,
        val documentNumber: String?,
        val dateDeadlineDiscount: String?,
        val photos: List<String>
) {
    /**
     * The empty companion gives MetaMailRuBill.Companion as a target to which extension functions
     * can be attached.
     */
    companion object
}
