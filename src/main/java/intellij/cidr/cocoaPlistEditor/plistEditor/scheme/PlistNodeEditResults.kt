/*
 * Result of an edit on a node: the node, whether anything changed, and an opResults flag.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

data class PlistNodeEditResults(val node: PlistNode, val somethingChanged: Boolean, val opResults: Boolean)
