/*
 * Wraps a check-new result holder so that a result handler can pass its id to
 * HeaderEventCallback.onIdReceived.
 */
package ru.pelraro.logic.content.impl

import ru.pelraro.logic.cmd.CheckNewBase
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.DataManager.HeaderEventCallback

internal class ResultHolderCallback(val holder: CheckNewBase.ResultCheckNewHolder<*, *>) : DataManager.ValueCallback2<HeaderEventCallback> {

    override fun onValue(ae: HeaderEventCallback) {
        ae.onIdReceived(holder.id)
    }
}
