/*
 * Debounces calls that carry a value. Each fire stores the newest value and restarts the
 * SingleAlarm, so only the last value given within the delay reaches the handler. Before any fire,
 * handle returns without calling it.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import com.intellij.openapi.Disposable
import com.intellij.util.SingleAlarm

class SingleAlarmWithArgument<T>(
    delay: Int,
    parentDisposable: Disposable? = null,
    private val handler: (T) -> Unit,
) {

    private var myArgument: T? = null

    private val typeThrottle = SingleAlarm(::handle, delay, parentDisposable)

    private fun handle() {
        val arg = myArgument ?: return
        handler(arg)
    }

    fun fire(value: T) {
        myArgument = value
        typeThrottle.cancelAndRequest()
    }

    fun cancel() {
        typeThrottle.cancel()
    }
}
