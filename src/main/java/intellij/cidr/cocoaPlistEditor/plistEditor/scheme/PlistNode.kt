/*
 * Base for plist tree nodes that also act as Swing TreeNodes. A parent links a child by setting
 * its id and parent in registrateChild and clears both in unregistrateChild. Subclasses supply
 * childrenOrder, and every TreeNode query is answered from that list. plistPath turns the
 * root-to-node chain into the ids along it.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

import java.util.Collections
import java.util.Enumeration
import javax.swing.tree.TreeNode

abstract class PlistNode() : TreeNode {

  private var myPlistParent: PlistNode? = null
  private var myId: Any? = null

  val id: Any?
    get() = myId

  val plistParent: PlistNode?
    get() = myPlistParent

  /**
   * Null marks a leaf; the TreeNode queries then give 0, -1 or an empty enumeration, while an
   * empty list is a container with no children.
   */
  protected abstract val childrenOrder: List<PlistNode>?

  abstract val plistData: Any
  abstract val underlyingDataType: Class<*>

  protected fun registrateChild(child: PlistNode, id: Any) {
    child.myId = id
    child.myPlistParent = this
  }

  protected fun unregistrateChild(child: PlistNode) {
    child.myId = null
    child.myPlistParent = null
  }

  override fun getParent(): TreeNode? = myPlistParent

  override fun getChildAt(childIndex: Int): TreeNode? {
    return childrenOrder?.getOrNull(childIndex)
  }

  override fun getChildCount(): Int = childrenOrder?.size ?: 0

  override fun getIndex(node: TreeNode?): Int = childrenOrder?.indexOf(node) ?: -1

  override fun isLeaf(): Boolean = childrenOrder == null

  override fun children(): Enumeration<out TreeNode> = childrenOrder?.toEnumeration() ?: Collections.emptyEnumeration()

  override fun getAllowsChildren(): Boolean = !isLeaf()

  abstract fun getChild(id: Any): PlistNode?
  abstract fun tryMove(child: PlistNode, position: Int): Boolean
  abstract fun tryAdd(child: PlistNode): Boolean
  abstract fun remove(child: PlistNode)
  abstract fun tryReplace(old: PlistNode, new: PlistNode): Boolean

  val plistPath: List<Any>
    get() {
      val currentPath = path
      return when {
        // A node never registered as a child keeps a null id, so mapNotNull drops it; a root with
        // a child "a" holding a child "b" gives ["a", "b"].
        currentPath.all { it is PlistNode } -> currentPath.mapNotNull { (it as PlistNode).id }
        else -> emptyList()
      }
    }

  val path: Array<Any?>
    get() {
      return getPathToRootReq(this, 0)
    }

  // Recurses up to the root, then fills the array from the root down on the way back.
  private fun getPathToRootReq(aNode: TreeNode?, depth: Int): Array<Any?> {
    if (aNode == null) {
      // The array is sized once the chain runs out; every placeholder is overwritten on the way
      // back up.
      return if (depth == 0) arrayOfNulls(0) else Array(depth) { false }
    }
    val retNodes = getPathToRootReq(aNode.parent, depth + 1)
    // For a node two levels below the root the array has size 3: the root lands at index 0 and the
    // node at index 2.
    retNodes[retNodes.size - depth - 1] = aNode
    return retNodes
  }
}
