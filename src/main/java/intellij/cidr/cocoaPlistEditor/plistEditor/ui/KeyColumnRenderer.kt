package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import intellij.cidr.cocoaPlistEditor.plistEditor.PlistEditorBundle
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistArrayNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNode
import java.awt.Component
import javax.swing.JTree
import javax.swing.tree.DefaultTreeCellRenderer

/**
 * The key column: with a scheme and raw mode off, the caption of a known key or of the root;
 * otherwise the raw key, "Root" for the root and "Item n" for an array item.
 */
class KeyColumnRenderer(private val treeTable: PlistTableView) : DefaultTreeCellRenderer() {
  override fun getTreeCellRendererComponent(tree: JTree, value: Any?, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int,
                                            hasFocus: Boolean): Component =
    super.getTreeCellRendererComponent(tree, (value as? PlistNode)?.let { keyText(it) }, selected, expanded, leaf, row, hasFocus)

  private fun keyText(node: PlistNode): String {
    val parent = node.plistParent
    if (parent is PlistArrayNode) return PlistEditorBundle.message("plist.editor.item", node.id!!)
    val caption = if (treeTable.showRawValues) null else treeTable.scheme.getEntry(node)?.caption
    return caption ?: if (parent == null) PlistEditorBundle.message("plist.editor.root") else node.id.toString()
  }
}
