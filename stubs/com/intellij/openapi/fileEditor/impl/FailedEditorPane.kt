// Stand-in for the host IDE's pane shown where an editor could not open its file.
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.UIManager

/**
 * Set by the host: switches it to the text editor of a file.
 */
var textEditorNavigator: (Project, VirtualFile) -> Unit = { _, _ -> }

class FailedEditorPaneBuilder(private val panel: JPanel) {
  fun linkThatNavigatesToTextEditor(text: String, project: Project, editor: FileEditor) {
    panel.add(JButton(text).apply {
      isBorderPainted = false
      isContentAreaFilled = false
      foreground = UIManager.getColor("Component.linkColor") ?: java.awt.Color.BLUE
      addActionListener { textEditorNavigator(project, editor.file) }
    })
  }
}

fun failedEditorPane(message: String, isError: Boolean, builder: FailedEditorPaneBuilder.() -> Unit): JComponent {
  val panel = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
  panel.add(JLabel(message, if (isError) UIManager.getIcon("OptionPane.errorIcon") else null, JLabel.LEFT))
  FailedEditorPaneBuilder(panel).builder()
  return panel
}
