// Stand-in for the host IDE's components, in plain Swing.
package com.intellij.ui.components

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.ui.treeStructure.treetable.TreeTableModel
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Rectangle
import javax.swing.Action
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JPopupMenu
import javax.swing.JScrollPane
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.JViewport
import javax.swing.ListSelectionModel
import javax.swing.Scrollable
import javax.swing.event.TreeExpansionEvent
import javax.swing.event.TreeExpansionListener
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.table.AbstractTableModel
import javax.swing.tree.TreeModel
import javax.swing.tree.TreePath
import javax.swing.tree.TreeSelectionModel

/**
 * The model's tree (column 0) beside a JTable of the other columns, row for row with the tree's
 * shown rows. The table asks the model for the node of its row.
 */
open class JBTreeTable(private val myModel: TreeTableModel) : JPanel(BorderLayout()) {
  val tree: JTree = object : JTree(null as TreeModel?) {
    override fun isPathEditable(path: TreePath) = isEditable && myModel.isCellEditable(path.lastPathComponent, 0)
  }

  private val myTableModel = object : AbstractTableModel() {
    private fun node(row: Int) = tree.getPathForRow(row)?.lastPathComponent

    override fun getRowCount() = tree.rowCount
    override fun getColumnCount() = myModel.getColumnCount() - 1
    override fun getColumnName(column: Int) = myModel.getColumnName(column + 1)
    override fun getValueAt(row: Int, column: Int) = node(row)?.let { myModel.getValueAt(it, column + 1) }
    override fun isCellEditable(row: Int, column: Int) = node(row)?.let { myModel.isCellEditable(it, column + 1) } ?: false
    override fun setValueAt(value: Any?, row: Int, column: Int) {
      node(row)?.let { myModel.setValueAt(value, it, column + 1) }
    }
  }

  val table = JTable(myTableModel)

  /** The tree's share of the width. */
  var columnProportion = 0.1f

  private var mySyncing = false

  init {
    // Added before the tree takes the model, so the tree hears of a change first.
    myModel.addTreeModelListener(object : TreeModelListener {
      override fun treeNodesChanged(e: TreeModelEvent) = refresh()
      override fun treeNodesInserted(e: TreeModelEvent) = refresh()
      override fun treeNodesRemoved(e: TreeModelEvent) = refresh()
      override fun treeStructureChanged(e: TreeModelEvent) = refresh()
    })
    tree.model = myModel
    myModel.setTree(tree)
    tree.selectionModel.selectionMode = TreeSelectionModel.SINGLE_TREE_SELECTION
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
    table.rowHeight = 22
    tree.rowHeight = 22
    tree.addTreeExpansionListener(object : TreeExpansionListener {
      override fun treeExpanded(event: TreeExpansionEvent) = refresh()
      override fun treeCollapsed(event: TreeExpansionEvent) = refresh()
    })
    tree.addTreeSelectionListener { syncSelection { selectTableRow() } }
    table.selectionModel.addListSelectionListener {
      if (!it.valueIsAdjusting) syncSelection { tree.setSelectionRows(table.selectedRows) }
    }
    val header = SideBySide(JLabel(myModel.getColumnName(0)).apply { border = table.tableHeader.border }, table.tableHeader)
    add(JScrollPane(SideBySide(tree, table)).apply { setColumnHeaderView(header) }, BorderLayout.CENTER)
  }

  private fun refresh() = syncSelection {
    myTableModel.fireTableDataChanged()
    selectTableRow()
  }

  private fun selectTableRow() {
    val row = tree.leadSelectionRow
    if (row in 0 until table.rowCount) table.setRowSelectionInterval(row, row) else table.clearSelection()
  }

  private fun syncSelection(sync: () -> Unit) {
    if (mySyncing) return
    mySyncing = true
    try {
      sync()
    }
    finally {
      mySyncing = false
    }
  }

  private inner class SideBySide(private val left: JComponent, private val right: JComponent) : JPanel(null), Scrollable {
    init {
      add(left)
      add(right)
    }

    override fun doLayout() {
      val leftWidth = (width * columnProportion).toInt()
      left.setBounds(0, 0, leftWidth, height)
      right.setBounds(leftWidth, 0, width - leftWidth, height)
    }

    override fun getPreferredSize() =
      Dimension(left.preferredSize.width + right.preferredSize.width, maxOf(left.preferredSize.height, right.preferredSize.height))

    override fun getPreferredScrollableViewportSize() = preferredSize
    override fun getScrollableUnitIncrement(visibleRect: Rectangle, orientation: Int, direction: Int) = tree.rowHeight
    override fun getScrollableBlockIncrement(visibleRect: Rectangle, orientation: Int, direction: Int) = visibleRect.height
    override fun getScrollableTracksViewportWidth() = true
    override fun getScrollableTracksViewportHeight() = (parent as? JViewport)?.let { it.height > preferredSize.height } ?: false
  }
}

/**
 * A button whose options show in a popup.
 */
class JBOptionButton(action: Action?, @Suppress("UNUSED_PARAMETER") options: Array<Action>?) : JButton(action) {
  /**
   * Options given to the constructor are dropped, unlike the IDE's button, which offers them; only
   * the ones set here reach the popup.
   */
  fun setOptions(options: List<AnAction>) {
    componentPopupMenu = JPopupMenu().apply { options.forEach { add(it.toMenuItem()) } }
  }

  fun showPopup() {
    componentPopupMenu?.show(this, 0, height)
  }
}

open class JBLabel : JLabel()

/**
 * A label drawn with a combo box's arrow.
 */
class JBComboBoxLabel : JBLabel() {
  private val myArrow = object : Icon {
    override fun getIconWidth() = 9
    override fun getIconHeight() = 5
    override fun paintIcon(c: Component, g: Graphics, x: Int, y: Int) {
      g.color = c.foreground
      g.fillPolygon(intArrayOf(x, x + 9, x + 4), intArrayOf(y, y, y + 5), 3)
    }
  }

  init {
    horizontalTextPosition = LEFT
  }

  fun setRegularIcon() {
    icon = myArrow
  }

  /**
   * Sets the same arrow as setRegularIcon, whereas the IDE shows a differently coloured arrow for
   * a selected row.
   */
  fun setSelectionIcon() {
    icon = myArrow
  }
}
