/*
 * Supplies an AnalyticsLogicImpl, built from the application and a new TimeUtils.Clock, as the
 * AnalyticsLogic service for ServiceSetup.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.logic.analytics.AnalyticsLogic
import ru.pelraro.logic.analytics.AnalyticsLogicImpl
import ru.pelraro.utils.TimeUtils

class LogicInitializer : ServiceSetup<AnalyticsLogic>(AnalyticsLogic::class.java) {
    override fun createService(application: MailApplication): AnalyticsLogic = AnalyticsLogicImpl(application, TimeUtils.Clock())
}
