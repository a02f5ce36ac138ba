/*
 * Shows each node's type by its presentable name with side padding. The text is disabled wherever
 * the model would refuse a type change.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import com.intellij.util.ui.JBUI
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNodeType
import java.awt.Component
import javax.swing.JTable
import javax.swing.table.DefaultTableCellRenderer

/**
 * The node's type; greyed where it can't be changed, as for Root.
 */
class TypeColumnRenderer(private val treeTable: PlistTableView) : DefaultTableCellRenderer() {
  override fun getTableCellRendererComponent(table: JTable, value: Any?, isSelected: Boolean, hasFocus: Boolean, row: Int, column: Int): Component {
    val node = value as PlistNode
    super.getTableCellRendererComponent(table, PlistNodeType.getEntryType(node).presentableName, isSelected, hasFocus, row, column)
    border = JBUI.Borders.empty(0, 5)
    // The view's table puts Type at column 0 (the tests edit it there), one less than the model's
    // numbering. So column + 1 asks the model about its Type column, and Root comes out disabled.
    isEnabled = treeTable.model.isCellEditable(node, column + 1)
    return this
  }
}
