/*
 * Keeps a plist tree table and the file's text document in step in both directions. Tree edits
 * reach the editor through the PlistSaver callback, which serialises the root node to XML,
 * replaces and saves the document text, and registers an undo step that restores the tree state.
 * Document edits made elsewhere arrive through a document listener and are parsed back into the
 * model and view. A flag mutes that listener while the editor writes the document itself, and a
 * stored file timestamp skips reparsing on reselection when nothing changed.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor

import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.command.undo.BasicUndoableAction
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.FileEditorStateLevel
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.xcode.InvalidSpecException
import com.jetbrains.cidr.xcode.plist.PlistXmlWriter
import com.jetbrains.cidr.xcode.plist.XMLPlistDriver
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistScheme
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.SchemeOfPlistSchemes
import intellij.cidr.cocoaPlistEditor.plistEditor.ui.PlistFileEditorView
import intellij.cidr.cocoaPlistEditor.plistEditor.ui.PlistTreeTableState
import java.beans.PropertyChangeListener
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import javax.swing.JComponent
import kotlin.text.Charsets

class PlistFileEditor(
  private val myProject: Project,
  private var myFile: VirtualFile,
  schemeOfSchemes: SchemeOfPlistSchemes,
  private val myWriter: PlistXmlWriter) : UserDataHolderBase(), FileEditor {

  /**
   * True only while saveDocument is rewriting the document, so the resulting documentChanged event
   * does not reparse text this editor just produced.
   */
  private var myModelInnerChanges = false
  /**
   * Timestamp of the file at the last load or save; it is -1 before anything has been loaded.
   */
  private var myLastModificationStamp = -1L
  /**
   * The scheme is picked once from the file at construction and shared by the view and the model.
   */
  private var currentScheme: PlistScheme = schemeOfSchemes.getSchemeFor(myFile)

  val myPlistTableView: PlistFileEditorView = PlistFileEditorView(myProject, currentScheme, schemeOfSchemes.knownSchemes)
  /**
   * The model reports tree changes through this saver, together with the tree state captured
   * before the change, which becomes the undo target.
   */
  private val myPlistTableModel: PlistTreeTableModel = PlistTreeTableModel(myProject, currentScheme, object : PlistSaver {
    override fun save(root: PlistNode, treeStateBeforeChanges: PlistTreeTableState) {
      saveDocument(root, treeStateBeforeChanges)
    }
  })

  init {
    val document = FileDocumentManager.getInstance().getDocument(myFile)
    if (document != null) {
      // The editor is passed as parent disposable, so the listener goes away with the editor; no
      // listener is added if the file has no document.
      document.addDocumentListener(object : DocumentListener {
        override fun documentChanged(event: DocumentEvent) {
          reloadFromDocument(event.document, myFile)
        }
      }, this)
    }
  }

  override fun getFile(): VirtualFile {
    return myFile
  }

  override fun dispose() {}
  /**
   * Reports no unsaved state, since tree edits are pushed into the document and saved as they
   * happen.
   */
  override fun isModified() = false
  override fun setState(state: FileEditorState) {}
  override fun getState(level: FileEditorStateLevel): FileEditorState {
    return FileEditorState.INSTANCE
  }

  override fun addPropertyChangeListener(listener: PropertyChangeListener) {}
  override fun removePropertyChangeListener(listener: PropertyChangeListener) {}
  override fun getComponent(): JComponent {
    return myPlistTableView
  }

  override fun getPreferredFocusedComponent(): JComponent {
    return myPlistTableView
  }

  override fun getName(): String {
    return PlistEditorBundle.message("plist.editor.name")
  }

  override fun isValid(): Boolean {
    return myFile.isValid
  }

  override fun selectNotify() {
    // Reloads on every selection, but reloadFromFile skips the parse when the file and its
    // timestamp are unchanged.
    reloadFromFile(myFile)
  }

  override fun deselectNotify() {
    val manager = FileDocumentManager.getInstance()
    val document = manager.getDocument(myFile)
    if (document != null) {
      // The save is deferred to the UI thread inside a write action; recording the new timestamp
      // afterwards lets the next selectNotify treat the file as already loaded.
      invokeLater {
        runWriteAction {
          manager.saveDocument(document)
          myLastModificationStamp = file.timeStamp
        }
      }
    }
  }

  /**
   * Serialises the root node's plist data into memory with the configured writer before touching
   * the document, and returns quietly if the file has no document.
   */
  private fun saveDocument(rootNode: PlistNode, treeStateBeforeChanges: PlistTreeTableState) {
    try {
      // Set before any work and cleared in finally, so a failed write cannot leave the document
      // listener muted.
      myModelInnerChanges = true
      val stream = ByteArrayOutputStream()
      XMLPlistDriver(myWriter).write(rootNode.plistData, stream)
      val fileManager = FileDocumentManager.getInstance()
      val document = fileManager.getDocument(file) ?: return

      runWriteAction {
        // Running as a named command groups the text replacement and the undoable action under one
        // entry labelled with the file name.
        CommandProcessor.getInstance().executeCommand(
          myProject,
          { //write command
            // Replacing the whole text fires documentChanged, which reloadFromDocument ignores
            // because of myModelInnerChanges.
            document.setText(stream.toString(Charsets.UTF_8.name()))
            fileManager.saveDocument(document)
            // Captured after the write so that redo returns the view to the post-edit tree state.
            val treeStateAfterChanges = myPlistTableModel.getTreeState()
            UndoManager.getInstance(myProject).undoableActionPerformed(object : BasicUndoableAction() {
              override fun undo() {
                restore(treeStateBeforeChanges)
              }

              override fun redo() {
                restore(treeStateAfterChanges)
              }

              private fun restore(state: PlistTreeTableState) {
                // The restore is posted to the UI thread instead of running inside the undo or
                // redo call.
                invokeLater { myPlistTableView.restoreState(state) }
              }
            })
          },
          PlistEditorBundle.message("plist.editor.documentUpdateAction", file.name),
          null
        )
      }
    }
    finally {
      myModelInnerChanges = false
    }
  }

  private fun reloadFromFile(file: VirtualFile) {
    // The same file with the same timestamp means nothing changed since the last load or save, so
    // the parse is skipped.
    if (file == myFile && file.timeStamp == myLastModificationStamp) {
      return
    }
    // Otherwise the editor switches to the given file and records its stamp before reading.
    myFile = file
    myLastModificationStamp = file.timeStamp

    val document = FileDocumentManager.getInstance().getDocument(file)

    if (document != null) {
      reloadFromDocument(document, file)
    }
  }

  private fun reloadFromDocument(document: Document, file: VirtualFile) {
    // Skips the reload while saveDocument is writing, because the document then holds text
    // produced from the current model.
    if (myModelInnerChanges) {
      return
    }

    try {
      // Reads the in-memory document text rather than the file on disk, so unsaved text edits also
      // show up in the tree.
      val plist = XMLPlistDriver().read(document.text.byteInputStream(), false)
      myPlistTableModel.setPlist(plist)
      myPlistTableView.showPlist(myPlistTableModel, file)
    }
    catch (e: IOException) {
      // Read failures and plist format errors replace the table with a message naming the file
      // instead of propagating.
      myPlistTableView.showError(PlistEditorBundle.message("plist.editor.failed.fileError.message", myFile.name), this)
    }
    catch (e: InvalidSpecException) {
      myPlistTableView.showError(PlistEditorBundle.message("plist.editor.failed.invalidFormat.message", myFile.name), this)
    }
  }
}
