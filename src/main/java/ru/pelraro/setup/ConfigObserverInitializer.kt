/*
 * Watches configuration updates on the main thread. Whenever an update carries a non-empty
 * packageCheckerItems list, it schedules a SendInstalledPackagesJob with those names, requiring
 * network and marked as persisted.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationCallback
import ru.pelraro.config.ConfigurationLocator
import ru.pelraro.logic.sync.SendInstalledPackagesJob
import ru.pelraro.mailbox.cmd.CommandExecutors
import ru.pelraro.util.scheduling.JobParams
import ru.pelraro.util.scheduling.JobRunner
import ru.pelraro.utils.Locator

class ConfigObserverInitializer : SetUpStep {
    override fun setUp(application: MailApplication?) {
        val listener = ConfigChangeListener(application)
        ConfigurationLocator.from(application).commandCallbackFactory.observe(CommandExecutors.mainThread(), listener)
    }

    private class ConfigChangeListener(private val application: MailApplication?) : ConfigurationCallback() {

        override fun onConfigurationUpdated(configuration: Configuration?) {
            // Null configurations are ignored; each qualifying update makes its own schedule call.
            configuration?.let {
                val packageNames = it.packageCheckerItems
                if (packageNames.isNotEmpty())
                    Locator.from(application?.applicationContext).locate(JobRunner::class.java)
                            .schedule(JobParams.Builder(SendInstalledPackagesJob(packageNames)).requireNetwork().persisted().build())
            }
        }
    }
}
