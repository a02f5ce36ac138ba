/*
 * Toolbar action that hands the edited plist to Xcode. It first has the tree model write itself
 * out to the document, then asks Xcode to open the file by path. Finally it logs a usage statistic
 * with the model's scheme type, raw-value mode and edit count.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.AnActionButton
import com.jetbrains.cidr.xcode.Xcode

class OpenInXcodeActionButton(private val project: Project,
                              private val model: PlistTreeTableModel,
                              val file: VirtualFile
                              ) : AnActionButton(
  PlistEditorBundle.message("plist.editor.openInXcodeAction.title"),
  PlistEditorBundle.message("plist.editor.openInXcodeAction.description"),
  AllIcons.Toolbar.Xcode), DumbAware {

  override fun actionPerformed(e: AnActionEvent) {
    // The model is written out before Xcode opens the path, so Xcode does not read the file ahead
    // of pending tree edits.
    model.saveDocument(model.getTreeState())
    Xcode.getInstance().openFileInXcode(file.path)
    PlistStatistic.openInXcode.log(project, model.schemeType, model.isShowRawValuesMode, model.editCounter)
  }

  /**
   * Opening in Xcode is only possible on macOS, so elsewhere the button is disabled whatever the
   * base class reports.
   */
  override fun isEnabled() = SystemInfo.isMac && super.isEnabled()
  /**
   * Enablement is checked on the UI thread.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.EDT
}
