/*
 * Carries a flag and a mail id for MailStatusCommandFactory.
 */
package ru.pelraro.logic.content.sync

internal class DropCategoryParams(val flag: Boolean, val mailId: String)
