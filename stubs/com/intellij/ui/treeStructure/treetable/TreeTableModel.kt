// Stand-in for the host IDE's API: the model of a tree table, whose column 0 is the tree.
package com.intellij.ui.treeStructure.treetable

import javax.swing.JTree
import javax.swing.tree.TreeModel

interface TreeTableModel : TreeModel {
  fun getColumnCount(): Int

  fun getColumnName(column: Int): String

  fun getValueAt(node: Any, column: Int): Any?

  fun isCellEditable(node: Any, column: Int): Boolean

  fun setValueAt(value: Any?, node: Any, column: Int)

  fun setTree(tree: JTree)
}
