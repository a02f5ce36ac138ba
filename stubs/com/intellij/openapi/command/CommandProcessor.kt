// Stand-in for the host IDE's command processor: runs a command, which the project's UndoManager records.
package com.intellij.openapi.command

import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.project.Project

class CommandProcessor {
  fun executeCommand(project: Project?, command: Runnable, name: String?, groupId: Any?) {
    if (project == null) command.run() else UndoManager.getInstance(project).record(command)
  }

  companion object {
    private val instance = CommandProcessor()

    fun getInstance() = instance
  }
}
