/*
 * Loads configuration by chaining commands. A first command, run on the IPC executor, builds
 * request parameters from the segments and behavior name. Once its result arrives,
 * onExecuteCommand queues three follow-ups: two server fetches and one settings-file read from
 * disk. Every finished command passes back through onExecuteCommand, which adds successful content
 * to one shared settings list and sets that list as the result again. The result therefore grows
 * as commands complete, and failed server fetches add nothing.
 */
package ru.pelraro.config

import android.content.Context
import ru.pelraro.config.dto.ConfigurationContent
import ru.pelraro.config.dto.ConfigurationType
import ru.pelraro.data.cmd.server.AvatarUploadCommand
import ru.pelraro.data.cmd.server.OmicronParams
import ru.pelraro.data.cmd.server.RbCommand
import ru.pelraro.data.cmd.server.RbParams
import ru.pelraro.data.cmd.server.ServerStatusChecker
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.CommandExecutor
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailCommand
import ru.pelraro.mailbox.cmd.MailCommandBase
import ru.pelraro.util.DirectoryRepository

class ConfigLoadCommand(
    private val context: Context,
    segments: List<String>,
    behaviorName: String
) : MailCommandBase() {

    /**
     * Collects content keyed by configuration type from every child command; this same instance is
     * passed to setResult each time, so callers see one growing list.
     */
    private val store = ConfigurationSettingsList()

    init {
        // Only the parameter-building command is queued at construction; the other three are added
        // after its result is seen.
        addCommand(
            OmicronRbLoadCommand(
                context,
                OmicronRbLoadCommand.Params(segments, behaviorName)
            )
        )
    }

    override fun <R> onExecuteCommand(command: MailCommand<*, R>, selector: CommandContext): R? {
        // The base class runs the command first; its return value is inspected below and then
        // returned unchanged.
        val superResult = super.onExecuteCommand(command, selector)
        when {
            // Follow-ups are queued here only when the parameter step returned ResultParamsData,
            // so both server commands get parameters from that single result.
            command is OmicronRbLoadCommand && superResult is OmicronRbLoadCommand.ResultParamsData -> {
                addCommand(AvatarUploadCommand(context, superResult.omicronParams))
                addCommand(RbCommand(context, superResult.rbParams))
                addCommand(createSettingsCommand())
            }
            // Content is stored only for OK statuses; the cast relies on statusOK having already
            // confirmed a CommandStatus.OK.
            command is AvatarUploadCommand && ServerStatusChecker.statusOK(superResult) -> {
                store.addSetting(
                    ConfigurationType.OMICRON,
                    (superResult as CommandStatus.OK<*>).data as ConfigurationContent
                )
                setResult(store)
            }
            command is RbCommand && ServerStatusChecker.statusOK(superResult) -> {
                store.addSetting(
                    ConfigurationType.RB,
                    (superResult as CommandStatus.OK<*>).data as ConfigurationContent
                )
                setResult(store)
            }
            // The disk read is checked through its own getResult rather than superResult; a null
            // result adds nothing and leaves the result as it was.
            command is ReadConfigurationFromDiskCommand -> {
                command.getResult()?.let {
                    store.addSetting(
                        ConfigurationType.SETTINGS,
                        it as ConfigurationContent
                    )
                    setResult(store)
                }
            }
        }

        return superResult
    }

    /**
     * Resolves the settings file name through DirectoryRepository to a full path for the
     * disk-reading command.
     */
    private fun createSettingsCommand(): MailCommand<*, *> {
        val path = DirectoryRepository.from(context)
            .getFilePath(ConfigurationType.SETTINGS.getFileName())
        return ReadConfigurationFromDiskCommand(context, path)
    }

    class OmicronRbLoadCommand(
        private val context: Context,
        params: Params
    ) :
        MailCommand<OmicronRbLoadCommand.Params, OmicronRbLoadCommand.ResultParamsData>(params) {

        override fun onExecute(selector: CommandContext): ResultParamsData = buildResult(selector)

        /**
         * Runs on the executor registered under "IPC" in the command context.
         */
        override fun selectCodeExecutor(selector: CommandContext): CommandExecutor =
            selector.getExecutor("IPC")

        /**
         * Pairs parameters built from the stored segments and behavior name with Rb parameters
         * taken from a fixed slot string.
         */
        protected fun buildResult(selector: CommandContext): ResultParamsData {
            val omicronParams =
                OmicronParams.Default.from(context, params.segments, params.behaviorName)
            val rbParams = RbParams.Default.fromSlot(context, "46603")
            return ResultParamsData(omicronParams, rbParams)
        }

        data class ResultParamsData(val omicronParams: OmicronParams, val rbParams: RbParams)
        data class Params(val segments: List<String>, val behaviorName: String)
    }
}
