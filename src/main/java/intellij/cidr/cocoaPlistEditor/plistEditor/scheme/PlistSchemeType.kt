/*
 * Kinds of scheme; known scheme ids map to these, and unknown ids map to Other.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

enum class PlistSchemeType {
  EmptyScheme,
  Other,
  InfoPlist,
  Entitlements,
  XclangSpec,
  StringsDict,
  XctxtMacro,
  ScriptSuite,
  ScriptTerminology,
  XcSpec,
  PbfileSpec,
  XcSynspec,
  ClassDescription,
  XcSpecGeneric,
  OpenSourcePlist
}
