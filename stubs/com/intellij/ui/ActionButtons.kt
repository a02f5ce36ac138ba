// Stand-in for the host IDE's toolbar API, in plain Swing: action buttons, the toolbar decorator and
// speed search in a tree.
package com.intellij.ui

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import java.awt.BorderLayout
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import javax.swing.AbstractButton
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JToggleButton
import javax.swing.JToolBar
import javax.swing.JTree
import javax.swing.Timer
import javax.swing.border.Border
import javax.swing.tree.TreePath

abstract class AnActionButton(text: String? = null, description: String? = null, icon: Icon? = null) : AnAction(text, description, icon) {
  open fun isEnabled(): Boolean = true

  open fun updateButton(e: AnActionEvent) {}

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = isEnabled()
    updateButton(e)
  }

  companion object {
    fun fromAction(action: AnAction): AnActionButton =
      object : AnActionButton(action.templatePresentation.text, action.templatePresentation.description, action.templatePresentation.icon) {
        // Only actionPerformed is passed on, so the wrapped action's update is never called,
        // unlike the IDE's wrapper, which forwards update too.
        override fun actionPerformed(e: AnActionEvent) = action.actionPerformed(e)
      }
  }
}

abstract class ToggleActionButton(text: String, icon: Icon?) : AnActionButton(text, null, icon) {
  abstract fun isSelected(e: AnActionEvent?): Boolean

  abstract fun setSelected(e: AnActionEvent?, state: Boolean)

  override fun actionPerformed(e: AnActionEvent) = setSelected(e, !isSelected(e))
}

/**
 * A toolbar over a component: add, remove, edit, move up and move down, then the extra actions.
 * Each is enabled through its updater or its own update, refreshed while the panel is showing.
 */
class ToolbarDecorator private constructor(private val myComponent: JComponent) {
  private class Entry(val text: String) {
    var action: ((AnActionButton) -> Unit)? = null
    var updater: ((AnActionEvent) -> Boolean)? = null
  }

  /**
   * These buttons show text, where the IDE's toolbar decorator shows icons.
   */
  private val myEntries = listOf("+", "-", "Edit", "Up", "Down").map(::Entry)
  private val myExtraActions = mutableListOf<AnAction>()
  private var myToolbarBorder: Border? = null
  private var myPanelBorder: Border? = null

  private fun setEntryAction(index: Int, action: (AnActionButton) -> Unit) = apply { myEntries[index].action = action }
  private fun setEntryUpdater(index: Int, updater: (AnActionEvent) -> Boolean) = apply { myEntries[index].updater = updater }

  fun setToolbarBorder(border: Border) = apply { myToolbarBorder = border }
  fun setPanelBorder(border: Border) = apply { myPanelBorder = border }
  fun setAddAction(action: (AnActionButton) -> Unit) = setEntryAction(0, action)
  fun setAddActionUpdater(updater: (AnActionEvent) -> Boolean) = setEntryUpdater(0, updater)
  fun setRemoveAction(action: (AnActionButton) -> Unit) = setEntryAction(1, action)
  fun setRemoveActionUpdater(updater: (AnActionEvent) -> Boolean) = setEntryUpdater(1, updater)
  fun setEditAction(action: (AnActionButton) -> Unit) = setEntryAction(2, action)
  fun setEditActionUpdater(updater: (AnActionEvent) -> Boolean) = setEntryUpdater(2, updater)
  fun setMoveUpAction(action: (AnActionButton) -> Unit) = setEntryAction(3, action)
  fun setMoveUpActionUpdater(updater: (AnActionEvent) -> Boolean) = setEntryUpdater(3, updater)
  fun setMoveDownAction(action: (AnActionButton) -> Unit) = setEntryAction(4, action)
  fun setMoveDownActionUpdater(updater: (AnActionEvent) -> Boolean) = setEntryUpdater(4, updater)
  fun addExtraAction(action: AnAction) = apply { myExtraActions.add(action) }

  fun createPanel(): JPanel {
    val actions = myEntries.filter { it.action != null }.map { entry ->
      object : AnActionButton(entry.text) {
        override fun actionPerformed(e: AnActionEvent) = entry.action!!(this)
        override fun update(e: AnActionEvent) {
          e.presentation.isEnabled = entry.updater?.invoke(e) ?: true
        }
      }
    } + myExtraActions
    val toolbar = JToolBar().apply { isFloatable = false; border = myToolbarBorder }
    val buttons = actions.map { action ->
      val component = when (action) {
        is CustomComponentAction -> action.createCustomComponent(action.templatePresentation, "ToolbarDecorator")
        is ToggleActionButton -> JToggleButton(action.templatePresentation.text, action.templatePresentation.icon)
        else -> JButton(action.templatePresentation.text, action.templatePresentation.icon)
      }
      if (component is AbstractButton && action !is CustomComponentAction) {
        component.toolTipText = action.templatePresentation.description ?: action.templatePresentation.text
        component.isFocusable = false
        component.addActionListener { action.actionPerformed(AnActionEvent(action.templatePresentation)) }
      }
      toolbar.add(component)
      action to component
    }
    val update = {
      for ((action, component) in buttons) {
        val event = AnActionEvent(action.templatePresentation)
        action.update(event)
        if (action !is CustomComponentAction) component.isEnabled = event.presentation.isEnabled
        if (action is ToggleActionButton) (component as JToggleButton).isSelected = action.isSelected(event)
      }
    }
    update()
    return object : JPanel(BorderLayout()) {
      private val myTimer = Timer(200) { update() }

      override fun addNotify() {
        super.addNotify()
        myTimer.start()
      }

      override fun removeNotify() {
        myTimer.stop()
        super.removeNotify()
      }
    }.apply {
      border = myPanelBorder
      add(toolbar, BorderLayout.NORTH)
      add(myComponent, BorderLayout.CENTER)
    }
  }

  companion object {
    fun createDecorator(component: JComponent) = ToolbarDecorator(component)
  }
}

/**
 * Typing in the tree selects the first shown row whose converted text starts with what was typed
 * (a container's text holds all it contains, so a match anywhere would always find the root); a
 * pause of a second starts a new search. Collapsed rows are not opened.
 */
class TreeSpeedSearch(tree: JTree, @Suppress("UNUSED_PARAMETER") canExpand: Boolean, converter: (TreePath?) -> String) {
  private var myTyped = ""
  private var myLastTyped = 0L

  init {
    tree.addKeyListener(object : KeyAdapter() {
      override fun keyTyped(e: KeyEvent) {
        if (e.keyChar.isISOControl()) return
        if (e.`when` - myLastTyped > 1000) myTyped = ""
        myLastTyped = e.`when`
        myTyped += e.keyChar
        // No popup shows what was typed, unlike the IDE's speed search.
        val row = (0 until tree.rowCount).firstOrNull { converter(tree.getPathForRow(it)).startsWith(myTyped, ignoreCase = true) } ?: return
        tree.setSelectionRow(row)
        tree.scrollRowToVisible(row)
        e.consume()
      }
    })
  }
}
