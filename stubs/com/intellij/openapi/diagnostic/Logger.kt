// Stand-in for the host IDE's logger: writes to standard error.
package com.intellij.openapi.diagnostic

class Logger(private val category: String) {
  fun warn(message: String) = System.err.println("WARN [$category] $message")

  fun error(t: Throwable) = System.err.println("ERROR [$category] $t")

  companion object {
    fun getInstance(cl: Class<*>) = Logger(cl.name)
  }
}
