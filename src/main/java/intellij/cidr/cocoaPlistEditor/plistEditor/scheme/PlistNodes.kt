package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

import java.util.Collections
import java.util.Enumeration
import javax.swing.tree.TreeNode

/**
 * Returns false and leaves the list unchanged when either index is out of range or both are equal.
 * Example: [a,b,c,d] moved from 1 to 3 gives [a,c,d,b].
 */
internal fun MutableList<PlistNode>.tryMove(from: Int, to: Int): Boolean {
  if (to < 0 || to >= this.size) return false
  if (from < 0 || from >= this.size) return false
  if (from == to) return false

  // rotating the range by one step moves the element at `from` to `to`
  val direction = if (from > to) 1 else -1
  val minor = minOf(from, to)
  val major = maxOf(from, to)
  Collections.rotate(subList(minor, major + 1), direction)
  return true
}

/**
 * The enumeration is single-pass, over the list's iterator taken when this is called.
 */
internal fun List<PlistNode>.toEnumeration(): Enumeration<out TreeNode> = object : Enumeration<TreeNode> {
  var iterator: Iterator<PlistNode> = this@toEnumeration.iterator()
  override fun hasMoreElements(): Boolean {
    return iterator.hasNext();
  }

  override fun nextElement(): TreeNode {
    return iterator.next()
  }

}

/**
 * Builds the node tree of a value read by the Xcode support library: dictionaries keep their key
 * order, arrays their item order.
 */
internal fun createPlistNode(data: Any): PlistNode = when (data) {
  is Map<*, *> -> PlistDictionaryNode().apply { data.forEach { (key, value) -> tryAdd(key as String, createPlistNode(value!!)) } }
  is List<*> -> PlistArrayNode().apply { data.forEach { tryAdd(createPlistNode(it!!)) } }
  else -> PlistDataNode(data)
}
