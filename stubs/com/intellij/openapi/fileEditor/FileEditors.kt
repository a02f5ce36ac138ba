// Stand-in for the host IDE's file editor API.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

enum class FileEditorPolicy { NONE, PLACE_BEFORE_DEFAULT_EDITOR, PLACE_AFTER_DEFAULT_EDITOR }

enum class FileEditorStateLevel { FULL, UNDO, NAVIGATION }

interface FileEditorState {
  companion object {
    @JvmField
    val INSTANCE = object : FileEditorState {}
  }
}

interface FileEditorProvider {
  fun accept(project: Project, file: VirtualFile): Boolean

  fun createEditor(project: Project, file: VirtualFile): FileEditor

  fun getEditorTypeId(): String

  fun getPolicy(): FileEditorPolicy
}

/**
 * One Document per file, loaded from disk when first asked for; saveDocument writes it back.
 */
class FileDocumentManager {
  private val myDocuments = HashMap<String, Document>()

  fun getDocument(file: VirtualFile): Document? {
    if (!file.isValid) return null
    // Read once and kept, so later changes on disk never reach the document, unlike the IDE, which
    // reloads unmodified documents.
    return myDocuments.getOrPut(file.ioFile.absolutePath) { Document(file.ioFile.readText()) }
  }

  fun saveDocument(document: Document) {
    val path = myDocuments.entries.firstOrNull { it.value === document }?.key ?: return
    java.io.File(path).writeText(document.text)
  }

  companion object {
    private val instance = FileDocumentManager()

    fun getInstance() = instance
  }
}
