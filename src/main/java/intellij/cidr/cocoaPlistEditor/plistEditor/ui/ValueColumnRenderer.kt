/*
 * Renders the value column of a plist table, building a fresh component for each call from the
 * node's kind and value. Dictionaries and arrays show an item count, and data nodes are shown by
 * the runtime type of their value. Selection colours come from the table's helpers, while focus is
 * taken from treeTable. Any other kind of node throws IllegalArgumentException.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import com.intellij.ui.components.JBComboBoxLabel
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil

import intellij.cidr.cocoaPlistEditor.plistEditor.PlistEditorBundle
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistArrayNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistDataNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistDictionaryNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.getValueText

import java.awt.Component

import javax.swing.JTable
import javax.swing.table.TableCellRenderer

class ValueColumnRenderer(private val treeTable: PlistTableView) : TableCellRenderer {
  @Throws(IllegalArgumentException::class)
  override fun getTableCellRendererComponent(
    table: JTable,
    node: Any?,
    isSelected: Boolean,
    hasFocus: Boolean,
    row: Int,
    column: Int
  ): Component {
    return when (node) {
      is PlistDictionaryNode -> {
        // Container rows show the child count in a disabled label; the values themselves are not
        // shown in this column.
        label(isSelected, false, itemsCountMessage(node))
      }
      is PlistArrayNode -> {
        label(isSelected, false, itemsCountMessage(node))
      }
      is PlistDataNode -> {
        // Booleans look like a combo box. Strings go through getValueText with the table's scheme
        // and raw-value flag, shown as empty text if that returns null. Binary data shows only its
        // byte count, and anything else uses toString.
        when (val nodeValue = node.plistData) {
          is Boolean -> combobox(isSelected, nodeValue)
          is String -> label(isSelected, true, node.getValueText(treeTable.scheme, treeTable.showRawValues) ?: "")
          is ByteArray -> label(isSelected, false, PlistEditorBundle.message("plist.editor.binaryData") + " (" + nodeValue.size + "b)")
          else -> label(isSelected, true, node.plistData.toString())
        }
      }
      else -> {
        throw IllegalArgumentException("node of class " + node!!::class.java.name + " is not supported")
      }
    }
  }

  /**
   * The last argument selects the message form: exactly 1 child gives 0, so 1 → 0 while 0 or 3
   * children give 1.
   */
  private fun itemsCountMessage(node: PlistNode) = PlistEditorBundle.message("label.item.choice.s", node.childCount, if (node.childCount == 1) 0 else 1)

  private fun combobox(isSelected: Boolean, nodeValue: Boolean) = JBComboBoxLabel().apply {
    border = JBUI.Borders.empty(0, 5)
    text = if (nodeValue) PlistEditorBundle.message("label.yes") else PlistEditorBundle.message("label.no")
    background = UIUtil.getTableBackground(isSelected, treeTable.hasFocus())
    foreground = UIUtil.getTableForeground(isSelected, treeTable.hasFocus())
    // Picks the selection icon for selected rows and the regular icon otherwise, so the arrow
    // matches the row background.
    if (isSelected) {
      setSelectionIcon()
    }
    else {
      setRegularIcon()
    }
  }

  private fun label(isSelected: Boolean, isEnabled: Boolean, text: String) = JBLabel().apply {
    border = JBUI.Borders.empty(0, 5)
    // Labels are not opaque by default, so this is needed for the selection background to be
    // painted.
    isOpaque = true
    background = UIUtil.getTableBackground(isSelected, treeTable.hasFocus())
    foreground = UIUtil.getTableForeground(isSelected, treeTable.hasFocus())
    this.text = text
    // Strings and other plain values get enabled labels, while counts and binary summaries are
    // greyed out.
    setEnabled(isEnabled)
  }
}
