// Stand-in for the host IDE's undo: each command keeps the text changes of its documents and the
// undoable actions registered while it ran; undo and redo put the text back and call those actions.
package com.intellij.openapi.command.undo

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import java.util.WeakHashMap

abstract class BasicUndoableAction {
  abstract fun undo()

  abstract fun redo()
}

class UndoManager {
  private class TextChange(val document: Document, val before: String, val after: String)

  private class Command {
    val changes = mutableListOf<TextChange>()
    val actions = mutableListOf<BasicUndoableAction>()
  }

  private val myUndoStack = ArrayDeque<Command>()
  private val myRedoStack = ArrayDeque<Command>()

  fun record(runnable: Runnable) {
    val command = Command()
    val outer = current
    current = command
    try {
      runnable.run()
    }
    finally {
      current = outer
    }
    myUndoStack.addLast(command)
    myRedoStack.clear()
  }

  fun undoableActionPerformed(action: BasicUndoableAction) {
    current?.actions?.add(action)
  }

  /**
   * Takes no editor, unlike the IDE's undo(FileEditor), and undoes this project's last command
   * whatever files it changed.
   */
  fun undo() {
    val command = myUndoStack.removeLastOrNull() ?: return
    command.changes.asReversed().forEach { it.document.setText(it.before) }
    command.actions.asReversed().forEach { it.undo() }
    myRedoStack.addLast(command)
  }

  fun redo() {
    val command = myRedoStack.removeLastOrNull() ?: return
    command.changes.forEach { it.document.setText(it.after) }
    command.actions.forEach { it.redo() }
    myUndoStack.addLast(command)
  }

  companion object {
    private val instances = WeakHashMap<Project, UndoManager>()
    private var current: Command? = null

    @JvmStatic
    fun getInstance(project: Project): UndoManager = instances.getOrPut(project) { UndoManager() }

    @JvmStatic
    fun documentChanged(document: Document, before: String, after: String) {
      current?.changes?.add(TextChange(document, before, after))
    }
  }
}
