// Stand-in for the host IDE's application API: everything runs on the Swing thread.
package com.intellij.openapi.application

import javax.swing.SwingUtilities

fun invokeLater(runnable: () -> Unit) = SwingUtilities.invokeLater(runnable)

fun <T> runWriteAction(action: () -> T): T {
  if (SwingUtilities.isEventDispatchThread()) return action()
  var result: T? = null
  SwingUtilities.invokeAndWait { result = action() }
  @Suppress("UNCHECKED_CAST")
  return result as T
}
