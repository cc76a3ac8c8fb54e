/*
 * Carries a numeric id, a mail id and a flag for MailIdFlagCommandFactory.
 */
package ru.pelraro.logic.content.sync

internal class MetaThreadParams(val id: Long, val mailId: String, val flag: Boolean)
