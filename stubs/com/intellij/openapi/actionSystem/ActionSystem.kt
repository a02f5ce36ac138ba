// Stand-in for the host IDE's action system, in plain Swing.
package com.intellij.openapi.actionSystem

import javax.swing.Icon
import javax.swing.JMenuItem
import javax.swing.JPopupMenu

enum class ActionUpdateThread { EDT, BGT }

class Presentation(var text: String? = null, var description: String? = null, var icon: Icon? = null) {
  var isEnabled = true
}

class AnActionEvent(val presentation: Presentation)

abstract class AnAction(text: String? = null, description: String? = null, icon: Icon? = null) {
  val templatePresentation = Presentation(text, description, icon)

  abstract fun actionPerformed(e: AnActionEvent)

  open fun update(e: AnActionEvent) {}

  open fun getActionUpdateThread() = ActionUpdateThread.BGT

  /**
   * The item never calls update, so it stays enabled, unlike the IDE's menus, which update actions
   * before showing them.
   */
  fun toMenuItem() = JMenuItem(templatePresentation.text, templatePresentation.icon).apply {
    addActionListener { actionPerformed(AnActionEvent(templatePresentation)) }
  }
}

class DefaultActionGroup {
  val actions = mutableListOf<AnAction>()

  fun add(action: AnAction) {
    actions.add(action)
  }
}

class ActionPopupMenu(val component: JPopupMenu)

class ActionManager {
  fun createActionPopupMenu(place: String, group: DefaultActionGroup) =
    ActionPopupMenu(JPopupMenu(place).apply { group.actions.forEach { add(it.toMenuItem()) } })

  companion object {
    private val instance = ActionManager()

    fun getInstance() = instance
  }
}
