/*
 * Hosts the plist editor UI in one panel that shows either an editable tree table with its toolbar
 * or an error pane. showPlist and showError each clear the panel and add their own content, so
 * whichever is called last decides what is visible. showPlist stores the new table in myTreeTable,
 * which the scheme combobox callback and restoreState both read. Both do nothing until showPlist
 * has run at least once, so restoreState only takes effect after showPlist.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.impl.failedEditorPane
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.AnActionButton
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.TreeSpeedSearch
import com.intellij.ui.treeStructure.actions.CollapseAllAction
import com.intellij.ui.treeStructure.actions.ExpandAllAction
import intellij.cidr.cocoaPlistEditor.plistEditor.OpenInXcodeActionButton
import intellij.cidr.cocoaPlistEditor.plistEditor.PlistEditorBundle
import intellij.cidr.cocoaPlistEditor.plistEditor.PlistStatistic
import intellij.cidr.cocoaPlistEditor.plistEditor.PlistTreeTableModel
import intellij.cidr.cocoaPlistEditor.plistEditor.ShowRawValuesToggleButton
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistScheme
import java.awt.BorderLayout
import javax.swing.BorderFactory
import javax.swing.JPanel
import javax.swing.tree.TreePath

class PlistFileEditorView(private val project: Project,
                          private val plistScheme: PlistScheme,
                          private val availableSchemes: List<PlistScheme>) : JPanel(BorderLayout()) {
  /**
   * Null until showPlist runs; the scheme callback and restoreState return early while it is null.
   */
  private var myTreeTable: PlistTableView? = null

  fun showPlist(model: PlistTreeTableModel, file: VirtualFile) {
    val table = PlistTableView(model, true, project)
    myTreeTable = table
    // Clearing first lets repeated calls replace an earlier table or error pane instead of
    // stacking components.
    removeAll()
    add(createToolbar(model, table, file), BorderLayout.NORTH)
    add(table, BorderLayout.CENTER)
    // Speed search matches the node key followed by its value
    TreeSpeedSearch(table.tree, false) { path: TreePath? ->
      if (path == null) return@TreeSpeedSearch ""

      // The cast assumes every path component is a PlistNode, and it throws if one is not. A node
      // without an id is matched on its value text alone.
      val node = path.lastPathComponent as PlistNode
      (node.id?.toString() ?: "") + node.plistData
    }
  }

  fun showError(@NlsContexts.DialogMessage errorMessage: String, editor: FileEditor) {
    removeAll()
    // The pane's link leaves this view and opens the same file in the text editor.
    add(failedEditorPane(errorMessage, true) {
      linkThatNavigatesToTextEditor(PlistEditorBundle.message("plist.editor.failed.openAsCode.link"), project, editor)
    }, BorderLayout.CENTER)
  }

  /**
   * Every updater also needs both the tree and the table to be out of edit mode, so the add,
   * remove, edit and move buttons are disabled during an in-place edit.
   */
  private fun createToolbar(model: PlistTreeTableModel, table: PlistTableView, file: VirtualFile): JPanel {
    return ToolbarDecorator.createDecorator(table)
      .setToolbarBorder(BorderFactory.createEmptyBorder())
      .setPanelBorder(BorderFactory.createEmptyBorder())
      .setAddAction { model.addNodeAfterSelected() }
      .setAddActionUpdater { model.canAddNodeAfterSelected && !table.tree.isEditing && !table.table.isEditing }
      .setRemoveAction { model.removeSelected() }
      .setRemoveActionUpdater { model.canRemoveSelected && !table.tree.isEditing && !table.table.isEditing }
      .setEditAction { model.startEditSelected() }
      .setEditActionUpdater { model.canStartEditSelected && !table.tree.isEditing && !table.table.isEditing }
      .setMoveUpAction { model.moveUpSelected() }
      .setMoveUpActionUpdater { model.canMoveUpSelected && !table.tree.isEditing && !table.table.isEditing }
      .setMoveDownAction { model.moveDownSelected() }
      .setMoveDownActionUpdater { model.canMoveDownSelected && !table.tree.isEditing && !table.table.isEditing }
      .addExtraAction(AnActionButton.fromAction(ExpandAllAction(table.tree)))
      .addExtraAction(AnActionButton.fromAction(
        CollapseAllAction(
          table.tree, 1
        )))
      .addExtraAction(OpenInXcodeActionButton(project, model, file))
      .addExtraAction(ShowRawValuesToggleButton(table))
      .addExtraAction(createSchemeCombobox())
      .createPanel()
  }

  /**
   * The callback receives the chosen scheme. The old scheme is read before it is replaced, so the
   * statistic logs the old type and then the new one. Picking the scheme already shown changes
   * nothing and logs nothing.
   */
  private fun createSchemeCombobox(): SchemeOptionButton = SchemeOptionButton(plistScheme, availableSchemes) {
    val treeTable = myTreeTable ?: return@SchemeOptionButton

    val currentScheme = treeTable.scheme
    if (currentScheme == it) return@SchemeOptionButton

    treeTable.scheme = it
    updateUI()
    PlistStatistic.schemeChanged.log(project, currentScheme.type, it.type)
  }

  /**
   * Restores selection, expansion and focus on the current table.
   */
  fun restoreState(state: PlistTreeTableState) {
    val tree = myTreeTable ?: return
    if (state.selectedNodePlistPath == null) {
      tree.tree.selectionPath = null
    }
    else {
      // If the saved path no longer resolves to a node, the method returns here and the rows are
      // neither expanded nor focused.
      val selectedNode = tree.model.getNode(state.selectedNodePlistPath) ?: return
      tree.model.selectNode(selectedNode)
    }
    // Rows are expanded in stored order. Expanding a row shifts the indices of the rows below it,
    // so the order of expandedRows matters.
    for (expandedRow in state.expandedRows) {
      tree.tree.expandRow(expandedRow)
    }
    if (state.focused) {
      tree.tree.requestFocus()
    }
  }
}
