/*
 * Turns a plist of scheme definitions into PlistScheme objects and picks one for a file from its
 * name and extension. The constructor walks the entries under plug-in/extensions and builds a
 * scheme from each entry that has a root definition. It types each scheme through a fixed id table
 * and records the extensions named by its filename patterns. A null plist yields a set holding
 * only the shared empty scheme, which is also returned for any file that no scheme claims.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.xcode.Dictionary
import com.jetbrains.cidr.xcode.plist.Plist
import com.jetbrains.cidr.xcode.plist.PlistDriver
import java.io.File
import java.io.InputStream
import java.util.Locale

class SchemeOfPlistSchemes(schemePlist: Plist?) {
  companion object {
    private val emptySchemeId = "NoScheme"
    /**
     * Every scheme needs a definition with this id as its root; readPlistScheme skips schemes
     * without it.
     */
    private val rootDefinitionId = "_root_"

    @NlsSafe
    private val rootCaption = "Root"

    fun readFrom(file: File): SchemeOfPlistSchemes {
      val plist = PlistDriver.readAnyFormat(file)
      return SchemeOfPlistSchemes(plist)
    }

    fun readFrom(stream: InputStream): SchemeOfPlistSchemes {
      val plist = PlistDriver.readAnyFormat(stream)
      return SchemeOfPlistSchemes(plist)
    }

    /**
     * Exact, case-sensitive match against the fixed set, so "PLIST" gives false and "scriptSuite"
     * must keep its capital letter.
     */
    fun isPlistExtension(fileExtension: String?): Boolean {
      if (fileExtension == null) return false
      return plistFileExtensions.contains(fileExtension)
    }

    private val plistFileExtensions = setOf("plist", "xclangspec", "stringsdict", "xctxtmacro", "scriptSuite",
        "scriptTerminology", "xcspec", "classdescription", "classdescriptions", "xcsynspec", "pbfilespec", "entitlements")

    /**
     * Scheme ids with their own type; any other id read from the plist becomes Other.
     */
    private val schemeTypeMap = mapOf(
        "com.apple.xcode.plist.structure-definition.xcode-specs.xclangspec" to PlistSchemeType.XclangSpec,
        "com.apple.xcode.plist.structure-definition.xcode-specs.xctxtmacro" to PlistSchemeType.XctxtMacro,
        "com.apple.xcode.plist.structure-definition.script-terminology" to PlistSchemeType.ScriptTerminology,
        "com.apple.xcode.plist.structure-definition.xcode-specs.xcspec" to PlistSchemeType.XcSpec,
        "com.apple.xcode.plist.structure-definition.xcode-specs.pbfilespec" to PlistSchemeType.PbfileSpec,
        "com.apple.xcode.plist.structure-definition.xcode-specs.xcsynspec" to PlistSchemeType.XcSynspec,
        "com.apple.xcode.plist.structure-definition.interface-builder.class-description" to PlistSchemeType.ClassDescription,

        "com.apple.xcode.plist.structure-definition.info-plist" to PlistSchemeType.InfoPlist,
        "com.apple.xcode.plist.structure-definition.entitlements" to PlistSchemeType.Entitlements,
        "com.apple.xcode.plist.structure-definition.stringsdict" to PlistSchemeType.StringsDict,
        "com.apple.xcode.plist.structure-definition.script-suite" to PlistSchemeType.ScriptSuite,
        "com.apple.xcode.plist.structure-definition.xcode-specs.generic" to PlistSchemeType.XcSpecGeneric,
        "com.apple.xcode.plist.structure-definition.open-source-plist" to PlistSchemeType.OpenSourcePlist,

        emptySchemeId to PlistSchemeType.EmptyScheme)


    /**
     * Shared fallback: a root Dictionary class with no definitions, returned whenever no scheme
     * matches.
     */
    val emptyScheme = PlistScheme(
        PlistEntryClass("Dictionary", rootDefinitionId, rootCaption, null, null, null, emptyList(), null, null),
        emptyMap(),
        PlistSchemeType.EmptyScheme, emptySchemeId, "No Scheme")

    // must come after emptyScheme, which the constructor reads
    val empty = SchemeOfPlistSchemes(null)
  }

  private val providers = mutableMapOf<String, PlistScheme>()
  /**
   * Maps a lower-cased extension to its scheme; when two schemes claim an extension, the one read
   * later wins.
   */
  private val extensionToSchemeMap = mutableMapOf<String, PlistScheme>()

  val knownSchemes: List<PlistScheme>
  val infoPlistScheme: PlistScheme
  val entitlementsScheme: PlistScheme
  /**
   * Any spelling of "plist" answers true. Another extension answers true only if some scheme
   * registered it, compared in lower case, so "XCSPEC" matches a "*.xcspec" pattern.
   */
  fun hasNonEmptySchemeForFile(fileExtension: String?): Boolean {
    if (fileExtension == null) return false
    if (!fileExtension.equals("plist", true)) {
      if (!extensionToSchemeMap.containsKey(fileExtension.lowercase(Locale.getDefault()))) {
        return false
      }
    }
    return true
  }

  fun getSchemeFor(file: VirtualFile): PlistScheme = getSchemeFor(file.nameWithoutExtension, file.extension)

  /**
   * For plist files the name decides: "InfoPlist" becomes "infoplist" and "AppInfo" becomes
   * "appinfo", so both get the info-plist scheme, and "Entitlements" gets the entitlements scheme.
   * Any other name, a null extension or an unregistered extension gets the empty scheme.
   */
  fun getSchemeFor(fileName: String, fileExtension: String?): PlistScheme {
    if (fileExtension == null) return emptyScheme
    val lowerExtension = fileExtension.lowercase(Locale.getDefault())
    if (lowerExtension == "plist") {
      val lowerName = fileName.lowercase(Locale.getDefault())
      if (lowerName.startsWith("info")) return infoPlistScheme
      if (lowerName.endsWith("info")) return infoPlistScheme
      if (lowerName == "entitlements") return entitlementsScheme
      return emptyScheme
    }
    val scheme = extensionToSchemeMap[lowerExtension]
    return scheme ?: emptyScheme
  }

  /**
   * Info and entitlements stay the empty scheme unless entries with their exact ids are read.
   */
  init {
    var infoPlist = emptyScheme;
    var entitlements = emptyScheme;
    val allKnownSchemes = mutableListOf<PlistScheme>()
    if (schemePlist != null) {
      val extensionDefinitionsMap = getPlistSchemeExtensions(schemePlist);

      for (plistSchemeEntry in extensionDefinitionsMap) {
        val id = plistSchemeEntry.key
        // Each entry value must be a Plist for this cast to succeed.
        val plistSchemePlist = plistSchemeEntry.value as Plist

        var schemeType = schemeTypeMap[id]
        if (schemeType == null) {
          schemeType = PlistSchemeType.Other
        }

        val scheme = readPlistScheme(id, plistSchemePlist, schemeType)
        // A scheme with no root definition is left out of providers, the extension map and
        // knownSchemes.
        if (scheme == null) continue

        fillSupportedFileExtension(plistSchemePlist, scheme)

        providers.put(id, scheme)

        if (id == "com.apple.xcode.plist.structure-definition.info-plist") {
          infoPlist = scheme;
        } else if (id == "com.apple.xcode.plist.structure-definition.entitlements") {
          entitlements = scheme;
        }

        allKnownSchemes.add(scheme)
      }

    }

    // The empty scheme always comes last in knownSchemes, so a null plist gives a list holding
    // only that scheme.
    allKnownSchemes.add(emptyScheme)

    knownSchemes = allKnownSchemes;
    infoPlistScheme = infoPlist
    entitlementsScheme = entitlements;
  }

  private fun getPlistSchemeExtensions(keysPlist: Plist): Dictionary = keysPlist.getDictionary("plug-in", null).getDictionary("extensions", null)

  private fun readPlistScheme(id: String, plistSchemePlist: Plist, type: PlistSchemeType): PlistScheme? {
    val definitionDescriptions = readDefinitions(plistSchemePlist)

    val rootPlistEntryDefinition = definitionDescriptions[rootDefinitionId] ?: return null
    // The caption falls back from name to point, then to empty text.
    val description = plistSchemePlist.get("name") ?: (plistSchemePlist.get("point") ?: "")

    return PlistScheme(rootPlistEntryDefinition, definitionDescriptions, type, id, description.toString())
  }

  private fun fillSupportedFileExtension(plist: Plist, scheme: PlistScheme) {
    // Extensions are registered only when filename is an ArrayList. A pattern must start with "*."
    // and have text after it, so "*.xcspec" registers "xcspec", while "Info.plist" and "*." are
    // skipped.
    val schemePatterns = plist.get("filename") as? ArrayList<*> ?: return

    for (item in schemePatterns) {
      val schemePattern = (item as? Plist)?.get("pattern") as? String ?: continue
      if (!schemePattern.startsWith("*.")) continue
      val schemeExtension = schemePattern.substring(2)
      if (schemeExtension.isEmpty()) continue
      extensionToSchemeMap[schemeExtension.lowercase(Locale.getDefault())] = scheme
    }
  }
}
