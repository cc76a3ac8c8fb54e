package ru.pelraro.ui.fragments.mailbox.plates.info

import ru.pelraro.logic.content.MetaMailRuBill

/**
 * The mail a plate stands in: its id and its bill data, if it has any.
 */
interface PlateInfoProvider {

    val messageId: String

    fun getBillMeta(): MetaMailRuBill?
}
