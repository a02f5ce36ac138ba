/*
 * Shows a plist model as a tree table. The tree column edits keys, and two table columns, type
 * then value, each get their own renderer and editor. The scheme and raw-values mode are forwarded
 * to the model, so the view holds no copy of either. A mouse listener starts edits on rows whose
 * bounds have zero width and builds a right-click menu from the model's actions.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBTreeTable
import intellij.cidr.cocoaPlistEditor.plistEditor.PlistTreeTableModel
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistScheme
import java.awt.Rectangle
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.SwingUtilities
import javax.swing.tree.TreePath

class PlistTableView(val model: PlistTreeTableModel, private var isEditable: Boolean, val project: Project) : JBTreeTable(model) {
  private val keyCellEditor = KeyCellEditor(this)
  private val keyColumnRenderer = KeyColumnRenderer(this)

  private val typeCellEditor = TypeCellEditor(this)
  private val typeColumnRenderer = TypeColumnRenderer(this)

  private val valueCellEditor = ValueCellEditor(this)
  private val valueColumnRenderer = ValueColumnRenderer(this)

  /**
   * Has no backing field. Reads and writes go straight to the model.
   */
  var scheme: PlistScheme
    get() = model.getScheme()
    set(value) {
      model.setScheme(value)
    }

  var showRawValues: Boolean = false
    set(value) {
      field = value
      model.setShowRawValuesMode(value)
      // Redraws the view so the cells show the model's new mode.
      updateUI()
    }

  init {
    tree.isEditable = this.isEditable
    tree.cellRenderer = keyColumnRenderer
    tree.cellEditor = keyCellEditor
    tree.isRootVisible = true
    // Gives the key tree column a quarter of the width; type and value share the rest.
    columnProportion = 0.25f
    // These indices count only the table's columns; the key column is the tree.
    val typeColumnIndex = 0
    val valueColumnIndex = 1
    table.columnModel.getColumn(typeColumnIndex).minWidth = 50
    table.columnModel.getColumn(typeColumnIndex).maxWidth = 160
    table.columnModel.getColumn(typeColumnIndex).preferredWidth = 160
    table.columnModel.getColumn(typeColumnIndex).cellRenderer = this.typeColumnRenderer
    table.columnModel.getColumn(valueColumnIndex).minWidth = 50
    table.columnModel.getColumn(valueColumnIndex).cellRenderer = valueColumnRenderer
    table.columnModel.getColumn(typeColumnIndex).cellEditor = this.typeCellEditor
    table.columnModel.getColumn(valueColumnIndex).cellEditor = this.valueCellEditor
    // An edit interrupted by a selection change is committed rather than discarded.
    tree.setInvokesStopCellEditing(true)
    tree.addMouseListener(object : MouseAdapter() {
      override fun mouseEntered(e: MouseEvent?) {
      }

      // Only handles presses above the bottom edge of the closest row whose bounds have zero
      // width. On such a row a double press starts editing and a single press selects it.
      override fun mousePressed(e: MouseEvent) {
        val pressedPath: TreePath? = tree.getClosestPathForLocation(e.x, e.y)
        val bounds: Rectangle? = tree.getPathBounds(pressedPath)
        if (bounds != null && e.y < bounds.y + bounds.height) {
          if (bounds.width == 0) {
            if (e.clickCount == 2) {
              tree.startEditingAtPath(pressedPath)
              e.consume()
            }
            else {
              tree.selectionPath = pressedPath
            }
          }
        }
      }


      override fun mouseClicked(e: MouseEvent?) {
        if (e == null) return
        if (SwingUtilities.isRightMouseButton(e)) {
          val selected: PlistNode? = model.getSelectedNode()
          val result = DefaultActionGroup()
          // Edit is offered only for editable keys and Add always. Remove appears only for nodes
          // with a parent, so the root can never be removed from here.
          if (selected != null && model.isKeyEditable(selected)) {
            result.add(model.getEditNodeContextAction())
          }
          result.add(model.getAddNodeContextAction())
          if (selected?.parent != null) result.add(model.getRemoveNodeContextAction())
          val popupMenu = ActionManager.getInstance().createActionPopupMenu("PlistTableView", result)
          popupMenu.component.let {
            it.show(tree, it.x, it.y)
            // This call shows the menu at the click point on the clicked component.
            it.show(e.component, e.x, e.y)
          }
        }
        // Runs after every click, not just right clicks.
        tree.updateUI()
      }
    })
  }
}
