// Stand-in for the host IDE's alarm: runs a task once after a delay, on the Swing thread.
package com.intellij.util

import com.intellij.openapi.Disposable
import javax.swing.Timer

class SingleAlarm(task: () -> Unit, delay: Int, @Suppress("UNUSED_PARAMETER") parentDisposable: Disposable?) {
  private val myTimer = Timer(delay) { task() }.apply { isRepeats = false }

  fun cancelAndRequest() = myTimer.restart()

  fun cancel() = myTimer.stop()
}
