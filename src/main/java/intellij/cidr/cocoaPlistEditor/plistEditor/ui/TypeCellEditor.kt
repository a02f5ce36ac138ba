/*
 * Lets the Type cell be changed through a combo box of every PlistNodeType. Picking a type stops
 * editing, and the model's setValueAt then converts the node to that type.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNodeType
import java.awt.Component
import java.awt.event.MouseEvent
import java.util.EventObject
import javax.swing.AbstractCellEditor
import javax.swing.JComboBox
import javax.swing.JTable
import javax.swing.table.TableCellEditor

/**
 * Picks one of the types; the pick commits through the model, which converts the node.
 */
class TypeCellEditor(@Suppress("UNUSED_PARAMETER") treeTable: PlistTableView) : AbstractCellEditor(), TableCellEditor {
  private var myComboBox = JComboBox(PlistNodeType.values())

  /**
   * A mouse starts editing only on a double click. Key presses and programmatic starts begin
   * editing at once.
   */
  override fun isCellEditable(e: EventObject?) = e !is MouseEvent || e.clickCount >= 2

  override fun getTableCellEditorComponent(table: JTable, value: Any?, isSelected: Boolean, row: Int, column: Int): Component {
    // A fresh combo box is built for each edit. The current type is selected before the listener
    // is added, so preselecting it does not commit.
    myComboBox = JComboBox(PlistNodeType.values()).apply {
      selectedItem = PlistNodeType.getEntryType(value as PlistNode)
      addActionListener { stopCellEditing() }
    }
    return myComboBox
  }

  /**
   * Returns the chosen PlistNodeType, which setValueAt expects for the Type column.
   */
  override fun getCellEditorValue(): Any? = myComboBox.selectedItem
}
