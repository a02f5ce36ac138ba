// Stand-in for the host IDE's UI helpers.
package com.intellij.util.ui

import java.awt.Color
import java.awt.Component
import java.awt.Container
import javax.swing.UIManager
import javax.swing.border.Border
import javax.swing.border.EmptyBorder

object JBUI {
  object Borders {
    fun empty(topAndBottom: Int, leftAndRight: Int): Border = EmptyBorder(topAndBottom, leftAndRight, topAndBottom, leftAndRight)
  }
}

object UIUtil {
  fun setEnabled(component: Component, enabled: Boolean, recursively: Boolean) {
    component.isEnabled = enabled
    if (recursively && component is Container) component.components.forEach { setEnabled(it, enabled, true) }
  }

  /**
   * The focused argument is ignored here, while the IDE's UIUtil also weighs focus.
   */
  fun getTableBackground(isSelected: Boolean, focused: Boolean): Color =
    UIManager.getColor(if (isSelected) "Table.selectionBackground" else "Table.background")

  fun getTableForeground(isSelected: Boolean, focused: Boolean): Color =
    UIManager.getColor(if (isSelected) "Table.selectionForeground" else "Table.foreground")
}
