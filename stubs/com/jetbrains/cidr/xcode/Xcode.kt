// Stand-in for the Xcode support library: Xcode is a host program that is not rebuilt here, so this
// only reports what it was asked to open.
package com.jetbrains.cidr.xcode

import java.io.File

class Xcode {
  val installation = XcodeInstallation(File("/Applications/Xcode.app/Contents/Developer"))

  fun openFileInXcode(path: String) {
    println("Xcode stand-in: asked to open $path")
  }

  companion object {
    private val instance = Xcode()

    fun getInstance(): Xcode = instance
  }
}

class XcodeInstallation(private val directory: File) {
  fun getSubFile(path: String): File = File(directory, path)
}

class InvalidSpecException(message: String?, cause: Throwable? = null) : Exception(message, cause)

/**
 * A plist dictionary: keys in file order, nested dictionaries as Plist, arrays as ArrayList.
 */
open class Dictionary : LinkedHashMap<String, Any>() {
  fun getDictionary(key: String, default: Dictionary?): Dictionary =
    get(key) as? Dictionary ?: default ?: throw InvalidSpecException("No dictionary under '$key'")
}
