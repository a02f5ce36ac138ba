package intellij.cidr.cocoaPlistEditor.plistEditor

import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNode
import intellij.cidr.cocoaPlistEditor.plistEditor.ui.PlistTreeTableState

/**
 * Writes the tree after an edit; the state from before the edit is what undo brings back.
 */
interface PlistSaver {
  fun save(root: PlistNode, treeStateBeforeChanges: PlistTreeTableState)
}
