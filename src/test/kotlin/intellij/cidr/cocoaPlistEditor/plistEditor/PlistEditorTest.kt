/*
 * Drives the plist editor end to end on the Swing event thread. load writes a temp file, builds
 * the editor through its provider and calls selectNotify. The table view is then found by walking
 * the component tree. Tests act through the model, the cell editors or the buttons. They check
 * renderer text, the file read back from disk, and statistics lines captured from stderr.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor

import com.intellij.cidr.cocoaPlistEditor.plistEditor.PlistFileEditorProvider
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.impl.textEditorNavigator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.JBOptionButton
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNodeType
import intellij.cidr.cocoaPlistEditor.plistEditor.ui.PlistTableView
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Container
import java.awt.event.KeyEvent
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import javax.swing.AbstractButton
import javax.swing.JComboBox
import javax.swing.JLabel
import javax.swing.JTextField
import javax.swing.SwingUtilities
import javax.swing.tree.TreePath

class PlistEditorTest {
  /**
   * JUnit supplies a fresh temporary directory for each test.
   */
  @TempDir
  lateinit var dir: File
  private val project = Project()

  /**
   * The round-trip test compares saved output with this text exactly, so its tabs, key order and
   * layout must match what the writer produces. Its seven top-level keys give eight rows with
   * Root, and ten once the two array items are shown.
   */
  private val infoPlist = """
    |<?xml version="1.0" encoding="UTF-8"?>
    |<!DOCTYPE plist PUBLIC "-//Apple//DTD PLIST 1.0//EN" "http://www.apple.com/DTDs/PropertyList-1.0.dtd">
    |<plist version="1.0">
    |<dict>
    |	<key>CFBundleDisplayName</key>
    |	<string>Demo</string>
    |	<key>UIStatusBarStyle</key>
    |	<string>UIStatusBarStyleLightContent</string>
    |	<key>UISupportedInterfaceOrientations</key>
    |	<array>
    |		<string>UIInterfaceOrientationPortrait</string>
    |		<string>YES</string>
    |	</array>
    |	<key>Count</key>
    |	<integer>42</integer>
    |	<key>Full</key>
    |	<true/>
    |	<key>Icon</key>
    |	<data>
    |		AAEC
    |	</data>
    |	<key>When</key>
    |	<date>2024-05-01T10:00:00Z</date>
    |</dict>
    |</plist>""".trimMargin()

  /**
   * Set by load. Every test must call open or load before using it.
   */
  private lateinit var file: File
  private lateinit var editor: PlistFileEditor

  /**
   * Runs the action on the event thread and waits for it.
   */
  private fun <T> edt(action: () -> T): T {
    var result: T? = null
    SwingUtilities.invokeAndWait { result = action() }
    // The second, empty call flushes anything the action queued for later, so its effects are
    // complete before the test asserts.
    SwingUtilities.invokeAndWait {}
    // The result is cast without a check because T may be a nullable type.
    @Suppress("UNCHECKED_CAST")
    return result as T
  }

  private fun load(name: String, text: String) = edt {
    file = File(dir, name).apply { writeText(text) }
    editor = PlistFileEditorProvider().createEditor(project, VirtualFile(file))
    // Tells the editor it is shown, as the IDE does when its tab is selected; the tests then
    // expect a table view inside the editor.
    editor.selectNotify()
  }

  /**
   * The default name makes the InfoPlist scheme apply, as the scheme test shows.
   */
  private fun open(name: String = "Info.plist"): PlistTableView {
    load(name, infoPlist)
    return view()
  }

  /**
   * single() fails unless there is exactly one view. After a reload there is a new instance, so
   * tests call view() again rather than keep the old one.
   */
  private fun view() = find<PlistTableView>(editor.component).single()

  /**
   * Depth first, with each component listed before its children.
   */
  private fun all(c: Component): List<Component> = listOf(c) + (c as? Container)?.components.orEmpty().flatMap { all(it) }

  private inline fun <reified T> find(c: Component): List<T> = all(c).filterIsInstance<T>()

  /**
   * Fails unless exactly one button has this text.
   */
  private fun button(text: String) = find<AbstractButton>(editor.component).single { it.text == text }

  /**
   * The !! makes a wrong path fail the test straight away.
   */
  private fun PlistTableView.node(vararg path: Any) = model.getNode(path.toList())!!

  private fun PlistTableView.select(vararg path: Any) = model.selectNode(node(*path))

  private fun PlistTableView.editCell(column: Int, vararg path: Any): Component {
    select(*path)
    // In the view's table, Type is column 0 and Value is column 1. The row is the selected node's
    // row.
    table.editCellAt(tree.leadSelectionRow, column)
    return table.editorComponent
  }

  /**
   * Renders the node through the key renderer. The row argument is just 0, since the key text
   * depends only on the node.
   */
  private fun PlistTableView.keyText(node: PlistNode) =
    (tree.cellRenderer.getTreeCellRendererComponent(tree, node, false, false, false, 0, false) as JLabel).text

  /**
   * Column 1 of the table is the Value column.
   */
  private fun PlistTableView.valueText(node: PlistNode) =
    (table.getCellRenderer(0, 1).getTableCellRendererComponent(table, node, false, false, 0, 1) as JLabel).text

  /**
   * Reads the file on disk, so only what was actually saved counts.
   */
  private fun saved() = file.readText()

  private fun stderrOf(action: () -> Unit): String {
    val err = System.err
    val buffer = ByteArrayOutputStream()
    // Swaps in a buffer so statistics lines printed to stderr can be checked. The finally block
    // restores the real stream even when the action throws.
    System.setErr(PrintStream(buffer, true))
    try {
      edt(action)
    }
    finally {
      System.setErr(err)
    }
    return buffer.toString()
  }

  @Test
  fun `plist files open in a tab before the text and show every key, type and value`() {
    val provider = PlistFileEditorProvider()
    // A file named just plist, a .txt file and the upper-case e.PLIST are all expected to be
    // rejected.
    val accepted = listOf("Info.plist", "a.entitlements", "b.xcspec", "c.stringsdict", "d.txt", "e.PLIST", "plist")
      .filter { provider.accept(project, VirtualFile(File(dir, it))) }
    assertEquals(listOf("Info.plist", "a.entitlements", "b.xcspec", "c.stringsdict"), accepted)
    assertEquals(FileEditorPolicy.PLACE_BEFORE_DEFAULT_EDITOR, provider.getPolicy())

    val view = open()
    edt {
      // Root plus seven keys, with the array still collapsed.
      assertEquals(8, view.tree.rowCount)
      assertEquals("Root", view.keyText(view.node()))
      assertEquals("7 items", view.valueText(view.node()))
      assertEquals("2 items", view.valueText(view.node("UISupportedInterfaceOrientations")))
      assertEquals("YES", view.valueText(view.node("Full")))
      assertEquals("42", view.valueText(view.node("Count")))
      assertEquals("binary data (3b)", view.valueText(view.node("Icon")))
      assertEquals(listOf("Dictionary", "Array", "Number", "Boolean", "Data", "Date"),
                   listOf(view.node(), view.node("UISupportedInterfaceOrientations"), view.node("Count"), view.node("Full"), view.node("Icon"),
                          view.node("When")).map { PlistNodeType.getEntryType(it).presentableName })
    }
  }

  @Test
  fun `a file read and written back is unchanged`() {
    val view = open()
    // Saving the untouched tree should reproduce the fixture exactly.
    edt { view.model.saveDocument(view.model.getTreeState()) }
    assertEquals(infoPlist, saved())
  }

  @Test
  fun `a file that is not a plist shows an error whose link opens the text editor`() {
    load("broken.plist", "not a property list")
    val navigated = mutableListOf<VirtualFile>()
    // Replaces navigation with a recorder, so the link's target can be checked without opening a
    // text editor.
    textEditorNavigator = { _, file -> navigated.add(file) }
    edt {
      // The error label is expected to name the broken file.
      assertTrue(find<JLabel>(editor.component).any { it.text.contains("broken.plist") })
      button("Open as text").doClick()
    }
    assertEquals(listOf(editor.file), navigated)
  }

  @Test
  fun `schemes follow the file name and extension`() {
    val schemes = intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistSchemeManager.getInstance().schemeOfPlistSchemes
    val types = listOf("Info" to "plist", "MyAppInfo" to "plist", "entitlements" to "plist", "app" to "entitlements", "x" to "stringsdict",
                       "other" to "plist", "spec" to "xcspec").map { schemes.getSchemeFor(it.first, it.second).type.name }
    // Info and MyAppInfo both match InfoPlist. The xcspec file gets no scheme, even though the
    // provider opens that extension.
    assertEquals(listOf("InfoPlist", "InfoPlist", "Entitlements", "Entitlements", "StringsDict", "EmptyScheme", "EmptyScheme"), types)
  }

  @Test
  fun `a scheme captions known keys and values, and the scheme button switches schemes`() {
    val view = open()
    edt {
      // Known keys and values show the scheme's captions. Count is not in the scheme, so it keeps
      // its raw key.
      assertEquals("Display name", view.keyText(view.node("CFBundleDisplayName")))
      assertEquals("Light content", view.valueText(view.node("UIStatusBarStyle")))
      assertEquals("Portrait", view.valueText(view.node("UISupportedInterfaceOrientations", 0)))
      assertEquals("Count", view.keyText(view.node("Count")))

      val options = find<JBOptionButton>(editor.component).single().componentPopupMenu.components.map { (it as AbstractButton).text }
      assertEquals(listOf("[Default] Info.plist", "Entitlements", "Strings dictionary", "No Scheme"), options)
      (find<JBOptionButton>(editor.component).single().componentPopupMenu.getComponent(3) as AbstractButton).doClick()
      assertEquals("CFBundleDisplayName", view.keyText(view.node("CFBundleDisplayName")))
      assertFalse(view.model.hasScheme)
    }
  }

  @Test
  fun `raw mode shows raw keys and values, and is off without a scheme`() {
    val view = open()
    edt {
      // Turns raw mode on, so captions give way to the raw keys and values.
      button("Show Raw Keys and Values").doClick()
      assertEquals("CFBundleDisplayName", view.keyText(view.node("CFBundleDisplayName")))
      assertEquals("UIStatusBarStyleLightContent", view.valueText(view.node("UIStatusBarStyle")))
    }
    // other.plist gets no scheme, so the raw-mode button is expected to be disabled.
    open("other.plist")
    edt { assertFalse(button("Show Raw Keys and Values").isEnabled) }
  }

  @Test
  fun `an item is added after the selection with a unique key, saved and logged`() {
    val view = open()
    val log = stderrOf {
      view.select("CFBundleDisplayName")
      // The first add selects the new item, so the second add lands right after it and takes the
      // next free key.
      view.model.addNodeAfterSelected()
      view.model.addNodeAfterSelected()
    }
    assertTrue(log.contains("FUS plist.item.added schemeType=InfoPlist rawValuesShowed=false nodeParent=Root"))
    // The new String items are written empty, in order after Demo.
    assertTrue(saved().contains("<string>Demo</string>\n\t<key>New Item</key>\n\t<string></string>\n\t<key>New Item 1</key>"))
    edt { assertEquals(listOf("New Item 1"), view.model.getSelectedNode()!!.plistPath) }
  }

  @Test
  fun `the selected item is removed, Root never`() {
    val view = open()
    edt {
      view.select()
      // Root can never be removed.
      assertFalse(view.model.canRemoveSelected)
      view.select("UISupportedInterfaceOrientations", 0)
      // Removes the first array item; its string must then be gone from the saved file.
      view.model.removeSelected()
    }
    assertFalse(saved().contains("UIInterfaceOrientationPortrait"))
  }

  @Test
  fun `a key is renamed in the tree, not to a key its dictionary holds, and array items and Root have none`() {
    val view = open()
    edt {
      // Root and array items have no editable key.
      assertFalse(view.tree.isPathEditable(TreePath(view.node().path)))
      assertFalse(view.tree.isPathEditable(TreePath(view.node("UISupportedInterfaceOrientations", 0).path)))
      // Full is already taken, so the first rename leaves Count alone. The second renames it to
      // Total, which keeps Count's position before Full.
      for (key in listOf("Full", "Total")) {
        view.select("Count")
        view.model.startEditSelected()
        find<JTextField>(view.tree).single().text = key
        view.tree.stopEditing()
      }
    }
    assertTrue(saved().contains("<string>YES</string>\n\t</array>\n\t<key>Total</key>\n\t<integer>42</integer>\n\t<key>Full</key>"))
  }

  @Test
  fun `a type change converts the node`() {
    val view = open()
    // Setting the combo box's selection fires its listener, which commits at once. YES becomes a
    // Boolean, 42 is wrapped in an Array, and the String becomes Data.
    edt {
      (view.editCell(0, "UISupportedInterfaceOrientations", 1) as JComboBox<*>).selectedItem = PlistNodeType.Boolean
      (view.editCell(0, "Count") as JComboBox<*>).selectedItem = PlistNodeType.Array
      (view.editCell(0, "UIStatusBarStyle") as JComboBox<*>).selectedItem = PlistNodeType.Data
    }
    assertTrue(saved().contains("<key>UIStatusBarStyle</key>\n\t<data>\n\t\tVUlTdGF0dXNCYXJTdHlsZUxpZ2h0Q29udGVudA==\n\t</data>"))
    assertTrue(saved().contains("<string>UIInterfaceOrientationPortrait</string>\n\t\t<true/>"))
    assertTrue(saved().contains("<key>Count</key>\n\t<array>\n\t\t<integer>42</integer>\n\t</array>"))
  }

  @Test
  fun `a value is edited, a choice commits after a pause, and text that does not parse leaves the value`() {
    val view = open()
    // Stops editing directly instead of pressing Enter.
    fun edit(key: String, text: String) {
      (view.editCell(1, key) as JTextField).text = text
      view.table.cellEditor.stopCellEditing()
    }
    edt {
      // many does not parse as a number, so 42 stays.
      edit("Count", "many")
      edit("CFBundleDisplayName", "Renamed")
      // The date text is parsed by the date field's format and written back in plist date form.
      edit("When", "Thu Jan 02 03:04:05 UTC 2025")
    }
    assertTrue(saved().contains("<integer>42</integer>"))
    assertTrue(saved().contains("<string>Renamed</string>"))
    assertTrue(saved().contains("<date>2025-01-02T03:04:05Z</date>"))
    // A choice in the Boolean combo box commits only after the 300 ms alarm. Sleeping 600 ms and
    // then flushing the event thread lets it fire.
    edt { (view.editCell(1, "Full") as JComboBox<*>).selectedItem = "NO" }
    Thread.sleep(600)
    edt {}
    assertTrue(saved().contains("<key>Full</key>\n\t<false/>"))
  }

  @Test
  fun `an item moves within its parent`() {
    val view = open()
    edt {
      view.select("UISupportedInterfaceOrientations", 1)
      // The item at index 1 of two is last, so it cannot move down; moving up swaps the two items.
      assertFalse(view.model.canMoveDownSelected)
      view.model.moveUpSelected()
    }
    assertTrue(saved().contains("<string>YES</string>\n\t\t<string>UIInterfaceOrientationPortrait</string>"))
  }

  @Test
  fun `expand all, collapse all and speed search`() {
    val view = open()
    edt {
      button("Expand All").doClick()
      // Expand All reveals the array's two items. Collapse All returns to eight rows with Root
      // still open.
      assertEquals(10, view.tree.rowCount)
      button("Collapse All").doClick()
      assertEquals(8, view.tree.rowCount)
      // Typed characters are handed straight to the tree's key listeners, which drive speed search
      // onto Count.
      val typed = "Count".map { KeyEvent(view.tree, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, it) }
      typed.forEach { event -> view.tree.keyListeners.forEach { it.keyTyped(event) } }
      assertEquals(listOf("Count"), view.model.getSelectedNode()!!.plistPath)
    }
  }

  @Test
  fun `undo and redo bring back the text, the selection and the expanded rows`() {
    val view = open()
    edt {
      // Row 3 is the array, so expanding it gives ten rows.
      view.tree.expandRow(3)
      view.select("UISupportedInterfaceOrientations", 0)
      view.model.removeSelected()
    }
    val undoManager = UndoManager.getInstance(project)
    // Undo runs in its own call, so everything the removal queued has finished first.
    edt { undoManager.undo() }
    edt {
      assertEquals(infoPlist, FileDocumentManager.getInstance().getDocument(editor.file)!!.text)
      // The selection and the ten rows come back from the state saved before the removal. view()
      // is fetched again because undo may rebuild the view.
      assertEquals(listOf("UISupportedInterfaceOrientations", 0), view().model.getSelectedNode()!!.plistPath)
      assertEquals(10, view().tree.rowCount)
      undoManager.redo()
    }
    // After redo the path ["UISupportedInterfaceOrientations", 0] is selected again; it now holds
    // the item that followed the removed one.
    edt { assertEquals(listOf("UISupportedInterfaceOrientations", 0), view().model.getSelectedNode()!!.plistPath) }
    assertFalse(FileDocumentManager.getInstance().getDocument(editor.file)!!.text.contains("UIInterfaceOrientationPortrait"))
  }

  @Test
  fun `text and tree stay in step`() {
    val view = open()
    val document = FileDocumentManager.getInstance().getDocument(editor.file)!!
    edt {
      view.select("Count")
      view.model.moveUpSelected()
      // An edit made through the model keeps the same view instance.
      assertSame(view, view())
      document.setText(infoPlist.replace("Demo", "Changed"))
      // Changing the document text and then deselecting is expected to write the file and rebuild
      // the view.
      editor.deselectNotify()
    }
    assertTrue(saved().contains("Changed"))
    val reloaded = view()
    assertNotSame(view, reloaded)
    // Reselecting with nothing changed keeps the view.
    edt { editor.selectNotify() }
    assertSame(reloaded, view())
    // Pushing the file's modification time forward by 5000 ms makes the next selectNotify reload.
    file.setLastModified(file.lastModified() + 5000)
    edt { editor.selectNotify() }
    assertNotSame(reloaded, view())
  }

  @Test
  fun `Open in Xcode is enabled on macOS alone, saves first and is logged`() {
    val view = open()
    // The button is expected to be enabled only on macOS.
    edt { assertEquals(SystemInfo.isMac, button("Open in Xcode").isEnabled) }
    // Blanking the file shows that the action writes the document back to disk first.
    file.writeText("")
    val log = stderrOf { OpenInXcodeActionButton(project, view.model, editor.file).actionPerformed(com.intellij.openapi.actionSystem.AnActionEvent(com.intellij.openapi.actionSystem.Presentation())) }
    assertEquals(infoPlist, saved())
    // editActionsCounter is 0 because no edit happened before the action.
    assertTrue(log.contains("FUS plist.openInXcode schemeType=InfoPlist rawValuesShowed=false editActionsCounter=0"))
  }
}
