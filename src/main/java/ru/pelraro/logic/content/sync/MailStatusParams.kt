package ru.pelraro.logic.content.sync

/**
 * Arguments for MailStatusCommandFactory; flag comes before mailId here.
 */
internal class MailStatusParams(val flag: Boolean, val mailId: String)
