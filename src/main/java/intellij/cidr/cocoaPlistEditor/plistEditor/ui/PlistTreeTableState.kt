package intellij.cidr.cocoaPlistEditor.plistEditor.ui

/**
 * The selected node by its plist path (null when nothing is selected), the expanded rows in
 * ascending order, and whether the tree had the focus.
 */
data class PlistTreeTableState(val selectedNodePlistPath: List<Any>?, val expandedRows: List<Int>, val focused: Boolean)
