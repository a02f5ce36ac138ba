/*
 * Adapts a tree of PlistNode objects to a three-column tree table and funnels every change to that
 * tree through edit(). Swing cell edits arrive through setValueAt (Type, Value) and
 * valueForPathChanged (Key). The add, remove and move methods and the context actions work on
 * whatever node is selected at call time. edit() snapshots the tree state, runs the mutation and,
 * only on success, reloads the changed subtree and hands the whole root to the saver. Selection,
 * tree state and re-expansion all go through myTree, so setTree must be called before they do
 * anything.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.ui.treeStructure.treetable.TreeTableModel
import com.jetbrains.cidr.xcode.plist.Plist
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistArrayNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistDataNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistDictionaryNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNodeEditResults
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNodeType
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistScheme
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistSchemeType
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.createPlistNode
import intellij.cidr.cocoaPlistEditor.plistEditor.ui.PlistTreeTableState
import javax.swing.JTree
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath

/**
 * The tree table's model: column Key is the tree, and the Type and Value columns hand the node
 * itself to their renderers. Every edit goes to the saver with the tree state from before it.
 */
class PlistTreeTableModel(private val myProject: Project, private var myScheme: PlistScheme, private val mySaver: PlistSaver)
  : DefaultTreeModel(PlistDictionaryNode()), TreeTableModel {

  /**
   * Stays null until setTree. While it is null, getTreeState reports no rows and no selection, and
   * selectNode, startEditSelected and reload's re-expansion do nothing.
   */
  private var myTree: JTree? = null
  private var myShowRawValues = false

  /**
   * Goes up once per edit that both changed something and succeeded. logEdit reports it as a
   * running total, so it is 0 until the first such edit.
   */
  var editCounter = 0
    private set

  val schemeType: PlistSchemeType
    get() = myScheme.type

  /**
   * False for the empty scheme.
   */
  val hasScheme: Boolean
    get() = myScheme.type != PlistSchemeType.EmptyScheme

  val isShowRawValuesMode: Boolean
    get() = myShowRawValues

  /**
   * DefaultTreeModel starts with an empty PlistDictionaryNode as its root, and setPlist replaces
   * it, so the cast holds for every root set through this class.
   */
  private val myRoot: PlistNode
    get() = root as PlistNode

  /**
   * setRoot swaps the whole tree, so unlike reload it does not put back expanded rows or the
   * selection.
   */
  fun setPlist(plist: Plist) = setRoot(createPlistNode(plist))

  fun getScheme(): PlistScheme = myScheme

  fun setScheme(scheme: PlistScheme) {
    myScheme = scheme
    // Reloading from the root re-renders every row with the new scheme's captions while keeping
    // expansion and selection.
    reload(myRoot)
  }

  fun setShowRawValuesMode(showRawValues: Boolean) {
    myShowRawValues = showRawValues
    // Raw mode changes only how rows are drawn, so a reload from the root is enough to show it.
    reload(myRoot)
  }

  override fun setTree(tree: JTree) {
    myTree = tree
  }

  /**
   * The columns are Key, Type and Value, at indexes 0 to 2, matching the list in getColumnName.
   * Any other index makes that list lookup throw.
   */
  override fun getColumnCount() = 3

  override fun getColumnName(column: Int) = PlistEditorBundle.message(listOf("plist.editor.column.key", "plist.editor.column.type", "plist.editor.column.value")[column])

  /**
   * Every column gets the node itself, and the renderers and editors work out the text from it.
   */
  override fun getValueAt(node: Any, column: Int): Any = node

  /**
   * Key: a key in a dictionary. Type: anything but Root. Value: a value that is not binary data.
   */
  override fun isCellEditable(node: Any, column: Int): Boolean {
    val plistNode = node as PlistNode
    return when (column) {
      // Array items are named by their index and Root has no parent, so only dictionary entries
      // have a key that can be edited.
      0 -> isKeyEditable(plistNode)
      // Every node except Root can have its type changed.
      1 -> plistNode.plistParent != null
      else -> plistNode is PlistDataNode && plistNode.plistData !is ByteArray
    }
  }

  override fun setValueAt(value: Any?, node: Any, column: Int) {
    // Column 0 is ignored here because key edits come back through valueForPathChanged.
    when (column) {
      // TypeCellEditor hands back the chosen PlistNodeType, so this cast relies on the Type column
      // using that editor.
      1 -> changeType(node as PlistNode, value as PlistNodeType)
      2 -> changeValue(node as PlistNode, value.toString())
    }
  }

  /**
   * Called by the tree when a key edit stops.
   */
  override fun valueForPathChanged(path: TreePath, newValue: Any?) = renameKey(path.lastPathComponent as PlistNode, newValue.toString())

  fun isKeyEditable(node: PlistNode) = node.plistParent is PlistDictionaryNode

  fun getTreeState(): PlistTreeTableState {
    val tree = myTree
    // Records the indexes of the visible rows that are expanded. For example, with only Root open
    // and eight rows showing, the result is [0]. These are row numbers, not nodes, so restoring
    // them only makes sense against the same row layout.
    val expandedRows = if (tree == null) emptyList() else (0 until tree.rowCount).filter { tree.isExpanded(it) }
    // The selection is stored as a plist path of keys and indexes, so it can be found again in a
    // rebuilt tree.
    return PlistTreeTableState(getSelectedNode()?.plistPath, expandedRows, tree?.hasFocus() == true)
  }

  /**
   * Saves with a state supplied by the caller rather than one taken now, so a caller can pass the
   * current state to write the file without any edit.
   */
  fun saveDocument(state: PlistTreeTableState) = mySaver.save(myRoot, state)

  /**
   * Walks one id at a time from the root. An empty path gives the root.
   * ["UISupportedInterfaceOrientations", 0] gives that array's first item. Once any step misses,
   * the result stays null.
   */
  fun getNode(plistPath: List<Any>): PlistNode? = plistPath.fold(myRoot as PlistNode?) { node, id -> node?.getChild(id) }

  fun selectNode(node: PlistNode) {
    val tree = myTree ?: return
    // node.path is the Swing path from the top ancestor, which is what the tree needs to select
    // and scroll.
    val path = TreePath(node.path)
    tree.selectionPath = path
    tree.scrollPathToVisible(path)
  }

  fun getSelectedNode(): PlistNode? = myTree?.lastSelectedPathComponent as? PlistNode

  /**
   * Each action resolves the selection when it runs, not when the action is created.
   */
  fun getEditNodeContextAction(): AnAction = contextAction("plist.editor.action.edit") { startEditSelected() }

  fun getAddNodeContextAction(): AnAction = contextAction("plist.editor.action.add") { addNodeAfterSelected() }

  fun getRemoveNodeContextAction(): AnAction = contextAction("plist.editor.action.remove") { removeSelected() }

  /**
   * Root counts as a valid selection here, because adding then puts the new item first into Root.
   */
  val canAddNodeAfterSelected: Boolean
    get() = getSelectedNode() != null

  /**
   * Root has no parent, so it can never be removed.
   */
  val canRemoveSelected: Boolean
    get() = getSelectedNode()?.plistParent != null

  val canStartEditSelected: Boolean
    get() = getSelectedNode()?.let { isKeyEditable(it) } == true

  /**
   * Compares the index with the first slot. For example, an item at index 1 of 2 can move up.
   */
  val canMoveUpSelected: Boolean
    get() = getSelectedNode()?.let { node -> node.plistParent?.let { it.getIndex(node) > 0 } } == true

  /**
   * The same item at index 1 of 2 cannot move down, because 1 < 2 - 1 is false.
   */
  val canMoveDownSelected: Boolean
    get() = getSelectedNode()?.let { node -> node.plistParent?.let { it.getIndex(node) < it.childCount - 1 } } == true

  /**
   * A new String item goes after the selected node, or first into Root when Root is selected.
   */
  fun addNodeAfterSelected() {
    val selected = getSelectedNode() ?: return
    // When Root itself is selected it becomes the parent.
    val parent = selected.plistParent ?: selected
    // The !! relies on the String type always having a default value.
    val node = PlistDataNode(PlistNodeType.String.defaultValue!!)
    val result = edit(parent) {
      val added = parent.tryAdd(node)
      // New children are appended, so they are moved into place. Example: selecting the first key
      // (index 0) puts the new item at index 1. Because edit then selects the new node, a second
      // add lands at index 2.
      if (added) parent.tryMove(node, if (parent === selected) 0 else parent.getIndex(selected) + 1)
      // A dictionary refuses the add when its key cannot be placed, and then nothing is saved or
      // logged.
      PlistNodeEditResults(node, added, added)
    }
    // The statistic names the kind of container the item went into.
    if (result.opResults) PlistStatistic.itemAdded.log(myProject, schemeType, isShowRawValuesMode, statisticType(parent))
  }

  /**
   * The next node in the parent is selected after it, else the previous one, else the parent.
   */
  fun removeSelected() {
    val selected = getSelectedNode() ?: return
    // Root has no parent, so removing it is a no-op.
    val parent = selected.plistParent ?: return
    edit(parent) {
      // The index has to be read before the removal, because after it the same index points at the
      // next sibling.
      val index = parent.getIndex(selected)
      parent.remove(selected)
      // Example: removing item 0 of two selects the old item 1, which is now at 0. Removing the
      // last item falls back to the previous one, and removing the only child selects the parent.
      val next = (parent.getChildAt(index) ?: parent.getChildAt(index - 1) ?: parent) as PlistNode
      PlistNodeEditResults(next, true, true)
    }
    // The result is always a success, so the removal is logged unconditionally.
    PlistStatistic.itemRemoved.log(myProject, schemeType, isShowRawValuesMode, statisticType(parent))
  }

  fun startEditSelected() {
    val selected = getSelectedNode() ?: return
    // The edited key comes back through valueForPathChanged and renameKey.
    myTree?.startEditingAtPath(TreePath(selected.path))
  }

  fun moveUpSelected() = moveSelected(-1)

  fun moveDownSelected() = moveSelected(1)

  private fun moveSelected(offset: Int) {
    val selected = getSelectedNode() ?: return
    val parent = selected.plistParent ?: return
    val result = edit(parent) {
      // The parent's tryMove decides whether the new index is allowed. When it reports false,
      // nothing is saved or logged.
      val moved = parent.tryMove(selected, parent.getIndex(selected) + offset)
      PlistNodeEditResults(selected, moved, moved)
    }
    if (result.opResults) logEdit()
  }

  /**
   * A key that the dictionary already holds leaves the old one.
   */
  private fun renameKey(node: PlistNode, key: String) {
    val parent = node.plistParent as? PlistDictionaryNode ?: return
    // Renaming to the same key, or to a key already in the dictionary, returns before edit(), so
    // nothing is saved.
    if (key == node.id || parent.getChild(key) != null) return
    edit(parent) {
      // Capturing the index keeps the key in place. Example: renaming Count at index 3 removes it,
      // tryAdd appends it at the end, and tryMove puts it back at 3.
      val index = parent.getIndex(node)
      parent.remove(node)
      parent.tryAdd(key, node)
      parent.tryMove(node, index)
      PlistNodeEditResults(node, true, true)
    }
    // The result is always a success once the early checks pass, so the edit is logged without
    // checking it.
    logEdit()
  }

  private fun changeType(node: PlistNode, type: PlistNodeType) {
    val parent = node.plistParent ?: return
    // Picking the type the node already has changes nothing.
    if (type.fits(node)) return
    // populateFrom builds the replacement from the old node. The tests show a Number turned into
    // an Array that wraps the number.
    val result = edit(parent) { replace(parent, node, type.populateFrom(node)) }
    // The statistic records the new type and the kind of parent.
    if (result.opResults) PlistStatistic.typeChanged.log(myProject, schemeType, type, statisticType(parent))
  }

  /**
   * Text that the node's type does not parse leaves the old value.
   */
  private fun changeValue(node: PlistNode, text: String) {
    val parent = node.plistParent ?: return
    // The text is parsed as the node's current type, so a Number node rejects non-numeric text.
    val value = PlistNodeType.getEntryType(node).parseOrNull(text) ?: return
    if (value == node.plistData) return
    // The node is replaced rather than updated in place, because a PlistDataNode keeps its value
    // for life.
    val result = edit(parent) { replace(parent, node, PlistDataNode(value)) }
    if (result.opResults) logEdit()
  }

  private fun replace(parent: PlistNode, node: PlistNode, newNode: PlistNode) =
    PlistNodeEditResults(newNode, true, parent.tryReplace(node, newNode))

  /**
   * Runs a change under parent; when something changed, counts it, refreshes the tree, selects
   * the result's node and saves with the state from before the change.
   */
  private fun edit(parent: PlistNode, change: () -> PlistNodeEditResults): PlistNodeEditResults {
    // The state must be read before the change runs. Reading it afterwards would give the saver
    // the post-edit selection and rows to restore on undo.
    val stateBefore = getTreeState()
    val result = change()
    // Both flags must hold. Otherwise the tree is not reloaded, the counter stays put and nothing
    // is written.
    if (result.somethingChanged && result.opResults) {
      editCounter++
      reload(parent)
      selectNode(result.node)
      // The saver receives the whole root, not just the changed subtree.
      mySaver.save(myRoot, stateBefore)
    }
    return result
  }

  /**
   * Tells the tree that the structure under node changed, keeping what was expanded and selected.
   */
  private fun reload(node: PlistNode) {
    val tree = myTree
    val selected = getSelectedNode()
    // Expanded descendants are collected before nodeStructureChanged, which collapses the subtree.
    val expanded = tree?.getExpandedDescendants(TreePath(node.path))?.toList().orEmpty().map { it.lastPathComponent as PlistNode }
    nodeStructureChanged(node)
    // Nodes that the edit removed are skipped, so only nodes still attached are expanded again.
    expanded.filter { isInTree(it) }.forEach { tree?.expandPath(TreePath(it.path)) }
    // Restores the old selection only if it is still attached; edit() may then select another
    // node.
    if (selected != null && isInTree(selected)) selectNode(selected)
  }

  /**
   * A node cut off from the root has a path whose first element is not the root.
   */
  private fun isInTree(node: PlistNode) = node.path.firstOrNull() === root

  private fun statisticType(parent: PlistNode) = when {
    // Checked first, so Root is reported as Root even though it is also a dictionary.
    parent.plistParent == null -> PlistNodeStatisticType.Root
    parent is PlistDictionaryNode -> PlistNodeStatisticType.Dictionary
    parent is PlistArrayNode -> PlistNodeStatisticType.Array
    else -> PlistNodeStatisticType.Other
  }

  private fun logEdit() = PlistStatistic.edited.log(myProject, schemeType, isShowRawValuesMode, editCounter)

  /**
   * Each action's label comes from the bundle under textKey.
   */
  private fun contextAction(textKey: String, action: () -> Unit) = object : AnAction(PlistEditorBundle.message(textKey)) {
    override fun actionPerformed(e: AnActionEvent) = action()
  }
}
