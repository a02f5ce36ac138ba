package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import intellij.cidr.cocoaPlistEditor.plistEditor.PlistEditorBundle
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistDataNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNodeType
import java.awt.Component
import java.awt.event.MouseEvent
import java.util.EventObject
import javax.swing.AbstractCellEditor
import javax.swing.DefaultComboBoxModel
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JTable
import javax.swing.JTextField
import javax.swing.table.TableCellEditor

/**
 * Edits a value as text: YES and NO for Boolean, the scheme's raw values for a String where the
 * scheme lists them, a date field for Date, a text field otherwise. Enter or leaving the field
 * commits; the model parses the text and leaves the value when it doesn't parse.
 */
class ValueCellEditor(private val treeTable: PlistTableView) : AbstractCellEditor(), TableCellEditor {
  private var myComponent: JComponent = JTextField()

  /**
   * A choice in a combo box commits after a pause, so that stepping through the list does not
   * commit every item on the way.
   */
  private val myChoiceAlarm = SingleAlarmWithArgument<Any>(300) { if (it == (myComponent as? JComboBox<*>)?.selectedItem) stopCellEditing() }

  override fun isCellEditable(e: EventObject?) = e !is MouseEvent || e.clickCount >= 2

  override fun getTableCellEditorComponent(table: JTable, value: Any?, isSelected: Boolean, row: Int, column: Int): Component {
    val node = value as PlistDataNode
    val type = PlistNodeType.getEntryType(node)
    val data = node.plistData
    val choices = when (type) {
      PlistNodeType.Boolean -> listOf(PlistEditorBundle.message("label.yes"), PlistEditorBundle.message("label.no"))
      PlistNodeType.String -> treeTable.scheme.getEntry(node)?.valueCaptions?.keys?.toList()
      else -> null
    }
    myComponent = when {
      choices != null -> KeyStopComboEditor(this).apply {
        model = DefaultComboBoxModel(choices.toTypedArray<Any>())
        isEditable = type == PlistNodeType.String
        selectedItem = if (data is Boolean) choices[if (data) 0 else 1] else data
        addActionListener { myChoiceAlarm.fire(selectedItem) }
      }
      type == PlistNodeType.Date -> KeyStopDateField(this, type.dateFormat).apply { this.value = data }
      else -> JTextField(data.toString()).apply { addActionListener { stopCellEditing() } }
    }
    myComponent.addFocusListener(FocusStopListener(this))
    return myComponent
  }

  override fun getCellEditorValue(): Any? = when (val component = myComponent) {
    is JComboBox<*> -> if (component.isEditable) component.editor.item else component.selectedItem
    else -> (component as JTextField).text
  }

  override fun stopCellEditing(): Boolean {
    myChoiceAlarm.cancel()
    return super.stopCellEditing()
  }
}
