/*
 * Each createLoadCommand call builds a new ConfigLoadCommand from the stored context, segments and
 * behavior name.
 */
package ru.pelraro.config.source

import android.content.Context
import ru.pelraro.config.ConfigLoadCommand
import ru.pelraro.mailbox.cmd.MailCommandBase

class SegmentConfigSource(
    private val context: Context,
    private val segments: List<String>,
    private val behaviorName: String
) : ConfigCommandSource {

    override fun createLoadCommand(): MailCommandBase = ConfigLoadCommand(context, segments, behaviorName)
}
