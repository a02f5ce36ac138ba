/*
 * Holds the one scheme set the editor uses. It tries sources in order: first the definitions file
 * inside the Xcode installation, on macOS only, then the copy bundled as a class-path resource,
 * then the empty set. Each reader logs a failure and returns null, so the next source is tried.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.SystemInfo
import com.jetbrains.cidr.xcode.InvalidSpecException
import com.jetbrains.cidr.xcode.Xcode
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * Obtained as a service through getInstance(). The scheme set is resolved once, when the service is
 * created.
 */
class PlistSchemeManager {
  companion object {
    private val LOG = Logger.getInstance(PlistSchemeManager::class.java)

    const val builtInSchemeOfSchemesResourcePath = "/plistSchemes/DVTCorePlistStructDefs.xcplugindata"
    /**
     * Resolved against the Xcode installation through getSubFile, and preferred over the bundled
     * resource.
     */
    const val xcodeSchemeOfSchemesPath = "../PlugIns/DVTCorePlistStructDefs.dvtplugin/Contents/Resources/DVTCorePlistStructDefs.xcplugindata"

    fun getInstance(): PlistSchemeManager = service()
  }

  /**
   * Returns null for a null stream, and logs a warning and returns null for an I/O or format
   * failure; other exception types are not caught here.
   */
  private fun tryReadSchemeOfSchemes(stream: InputStream?): SchemeOfPlistSchemes? {
    if (stream == null) return null

    try {
      return SchemeOfPlistSchemes.readFrom(stream)
    } catch (e: IOException) {
      LOG.warn("Cannot read scheme stream: $e")
    } catch (e: InvalidSpecException) {
      LOG.warn("Invalid scheme stream: $e")
    }

    return null
  }

  private fun tryReadSchemeOfSchemes(file: File?): SchemeOfPlistSchemes? {
    if (file == null) return null

    try {
      return SchemeOfPlistSchemes.readFrom(file)
    } catch (e: IOException) {
      LOG.warn("Cannot read scheme file $file: $e")
    } catch (e: InvalidSpecException) {
      LOG.warn("Invalid scheme file $file: $e")
    }

    return null
  }

  /**
   * Returns null off macOS and for a path that is missing or not a regular file; any exception
   * while locating it is logged as an error and also gives null.
   */
  private fun getXcodeSchemeOfSchemesFile(): File? {
    if (!SystemInfo.isMac) return null

    try {
      val keysFile = Xcode.getInstance().installation.getSubFile(xcodeSchemeOfSchemesPath)
      if (keysFile.exists() && keysFile.isFile) {
        return keysFile
      }
    } catch (e: Exception) {
      LOG.error(e)
    }

    return null
  }

  /**
   * Returns null, with a warning, when the resource is not packaged with the class.
   */
  private fun readBuiltInSchemeOfSchemes(): InputStream? {
    val stream = javaClass.getResourceAsStream(builtInSchemeOfSchemesResourcePath)
    if (stream == null) {
      LOG.warn("Plist Scheme resource cannot be read from '$builtInSchemeOfSchemesResourcePath'")
    }
    return stream
  }


  /**
   * Built once, while the service is constructed. Example: on Linux the Xcode step gives null at
   * once, so the bundled resource is read; if that is absent or invalid, the shared empty set,
   * holding only the empty scheme, is used.
   */
  val schemeOfPlistSchemes: SchemeOfPlistSchemes = run {
    var provider = tryReadSchemeOfSchemes(getXcodeSchemeOfSchemesFile())
    if (provider == null) {
      provider = tryReadSchemeOfSchemes(readBuiltInSchemeOfSchemes())
      if (provider == null) {
        provider = SchemeOfPlistSchemes.empty;
      }
    }

    provider
  }
}
