/*
 * Toolbar toggle that switches the plist table between showing raw keys and values and the
 * scheme's presentation. It reports itself selected, and enabled, only while the table model has a
 * scheme, so with no scheme it shows as off whatever showRawValues holds. Selecting it writes the
 * flag on the table, refreshes the UI and logs the new state.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.intellij.ui.ToggleActionButton
import intellij.cidr.cocoaPlistEditor.plistEditor.ui.PlistTableView

class ShowRawValuesToggleButton(private val treeTable: PlistTableView)
  : ToggleActionButton(PlistEditorBundle.message("plist.editor.showRawKeysAndValues.title"),
                       AllIcons.Toolbar.Locale),
    DumbAware {

  override fun isSelected(e: AnActionEvent?): Boolean {
    return treeTable.model.hasScheme && treeTable.showRawValues
  }

  override fun setSelected(e: AnActionEvent?, state: Boolean) {
    with(treeTable) {
      showRawValues = state
      // Both the table and its tree are refreshed so that each redraws in the new mode.
      updateUI()
      tree.updateUI()
      PlistStatistic.showRawValuesModeChanged.log(project, state)
    }
  }

  override fun isEnabled(): Boolean {
    return treeTable.model.hasScheme && super.isEnabled()
  }

  override fun getActionUpdateThread() = ActionUpdateThread.EDT
}
