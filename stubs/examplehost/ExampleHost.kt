// Example host: a stand-in for the IDE. It loads the plug-in's file editor providers from
// META-INF/plugin.xml, as the IDE would, and opens the file given on the command line in a window
// with the providers' tabs and a plain text editor over the same document.
package examplehost

import com.intellij.openapi.Disposable
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.impl.textEditorNavigator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.w3c.dom.Element
import java.awt.event.ActionEvent
import java.io.File
import javax.swing.AbstractAction
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JScrollPane
import javax.swing.JTabbedPane
import javax.swing.JTextArea
import javax.swing.KeyStroke
import javax.swing.SwingUtilities
import javax.swing.event.DocumentEvent as SwingDocumentEvent
import javax.swing.event.DocumentListener as SwingDocumentListener
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.system.exitProcess

/**
 * Builds the providers on the main thread and the window on the Swing thread, so a missing
 * descriptor or a provider that cannot be made stops the program before any window opens.
 */
fun main(args: Array<String>) {
  // singleOrNull gives null for zero arguments and for two or more, so both cases print the usage
  // and exit with status 2.
  val path = args.singleOrNull() ?: run {
    System.err.println("usage: ExampleHost <file>")
    exitProcess(2)
  }
  val file = VirtualFile(File(path).absoluteFile)
  val project = Project()
  // The leading slash looks up the descriptor from the root of the class path; if it is absent the
  // stream is null and parse throws.
  val descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(Project::class.java.getResourceAsStream("/META-INF/plugin.xml"))
  val providerTags = descriptor.getElementsByTagName("fileEditorProvider")
  val providers = (0 until providerTags.length).map {
    // Providers keep the order of their tags, and each implementation class needs a no-argument
    // constructor.
    Class.forName((providerTags.item(it) as Element).getAttribute("implementation")).getDeclaredConstructor().newInstance() as FileEditorProvider
  }
  SwingUtilities.invokeLater { showWindow(project, file, providers) }
}

private class Tab(val title: String, val component: JComponent, val editor: FileEditor?)

private fun showWindow(project: Project, file: VirtualFile, providers: List<FileEditorProvider>) {
  val document = FileDocumentManager.getInstance().getDocument(file) ?: error("Cannot read $file")
  /**
   * The Text tab carries no FileEditor, so the select and deselect calls below skip it.
   */
  val textTab = Tab("Text", JScrollPane(textArea(document)), null)
  val tabs = mutableListOf(textTab)
  for (provider in providers.filter { it.accept(project, file) }) {
    val editor = provider.createEditor(project, file)
    val tab = Tab(editor.name, editor.component, editor)
    // A provider placed before the default editor goes in at the Text tab's current index: with
    // [Text], provider A gives [A, Text], then provider B gives [A, B, Text]; all others are
    // appended after Text.
    if (provider.getPolicy() == FileEditorPolicy.PLACE_BEFORE_DEFAULT_EDITOR) tabs.add(tabs.indexOf(textTab), tab) else tabs.add(tab)
  }

  val pane = JTabbedPane(JTabbedPane.BOTTOM)
  tabs.forEach { pane.addTab(it.title, it.component) }
  /**
   * The first tab is shown without a change event reaching the listener, so its editor is notified
   * here by hand.
   */
  var selected = tabs[0]
  selected.editor?.selectNotify()
  pane.addChangeListener {
    selected.editor?.deselectNotify()
    // Leaving the Text tab saves the document before the newly chosen editor gets selectNotify.
    if (selected === textTab) FileDocumentManager.getInstance().saveDocument(document)
    selected = tabs[pane.selectedIndex]
    selected.editor?.selectNotify()
  }
  /**
   * A request to navigate to the text editor switches to the Text tab, wherever it ended up in the
   * list.
   */
  textEditorNavigator = { _, _ -> pane.selectedIndex = tabs.indexOf(textTab) }

  val frame = JFrame(file.name)
  frame.defaultCloseOperation = JFrame.EXIT_ON_CLOSE
  val undoManager = UndoManager.getInstance(project)
  bindKey(frame, "ctrl Z") { undoManager.undo() }
  bindKey(frame, "ctrl shift Z") { undoManager.redo() }
  frame.contentPane.add(pane)
  frame.setSize(900, 600)
  frame.isVisible = true
}

private fun bindKey(frame: JFrame, key: String, action: () -> Unit) {
  // The key string serves both as the keystroke text and as the action's name in the action map.
  frame.rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key), key)
  frame.rootPane.actionMap.put(key, object : AbstractAction() {
    override fun actionPerformed(e: ActionEvent) = action()
  })
}

/**
 * A text editor over the document: typing sets the document's text, and a change of the document
 * shows in the text.
 */
private fun textArea(document: com.intellij.openapi.editor.Document): JTextArea {
  val area = JTextArea(document.text)
  // Each listener writes to the other side; without this flag, setting the area from the document
  // would fire the area's listener, which sets the document again, and so on.
  var syncing = false
  fun sync(action: () -> Unit) {
    if (syncing) return
    syncing = true
    try {
      action()
    }
    finally {
      syncing = false
    }
  }
  area.document.addDocumentListener(object : SwingDocumentListener {
    override fun insertUpdate(e: SwingDocumentEvent) = sync { document.setText(area.text) }
    override fun removeUpdate(e: SwingDocumentEvent) = sync { document.setText(area.text) }
    // Plain text areas report only attribute changes here, which leave the text as it is.
    override fun changedUpdate(e: SwingDocumentEvent) {}
  })
  document.addDocumentListener(object : DocumentListener {
    // The comparison skips replacing the area's text when both already match, so no needless
    // remove and insert happen.
    override fun documentChanged(event: DocumentEvent) = sync { if (area.text != document.text) area.text = document.text }
  }, object : Disposable {
    override fun dispose() {}
  })
  return area
}
