// Stand-in for the host IDE's utility API.
package com.intellij.openapi.util

open class UserDataHolderBase

object SystemInfo {
  val isMac = System.getProperty("os.name").startsWith("Mac")
}

/** Marks a string that needs no translation. */
annotation class NlsSafe

object NlsContexts {
  /** Marks a string shown as a dialog message. */
  annotation class DialogMessage
}
