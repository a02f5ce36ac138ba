package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNode
import java.awt.Component
import java.awt.event.MouseEvent
import java.util.EventObject
import javax.swing.AbstractCellEditor
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JTextField
import javax.swing.JTree
import javax.swing.tree.TreeCellEditor

/**
 * Edits a key in place, on a double click or the Edit action; Enter commits through the model.
 * With a scheme that knows keys for the dictionary, they are offered in a combo box.
 */
class KeyCellEditor(private val treeTable: PlistTableView) : AbstractCellEditor(), TreeCellEditor {
  private var myComponent: JComponent = JTextField()

  override fun isCellEditable(e: EventObject?) = e !is MouseEvent || e.clickCount >= 2

  override fun getTreeCellEditorComponent(tree: JTree, value: Any?, isSelected: Boolean, expanded: Boolean, leaf: Boolean, row: Int): Component {
    val node = value as PlistNode
    val key = node.id.toString()
    val knownKeys = node.plistParent?.let { treeTable.scheme.getKnownKeys(it) }.orEmpty()
    myComponent = if (knownKeys.isEmpty()) {
      JTextField(key).apply { addActionListener { stopCellEditing() } }
    }
    else {
      JComboBox<Any>(knownKeys.toTypedArray()).apply {
        isEditable = true
        selectedItem = key
        addActionListener { if (it.actionCommand == "comboBoxEdited") stopCellEditing() }
      }
    }
    return myComponent
  }

  override fun getCellEditorValue(): Any = when (val component = myComponent) {
    is JComboBox<*> -> component.editor.item
    else -> (component as JTextField).text
  }
}
