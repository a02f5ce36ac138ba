/*
 * Four node categories: the root, dictionaries, arrays, and every other kind.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor

enum class PlistNodeStatisticType {
  Root,
  Dictionary,
  Array,
  Other
}
