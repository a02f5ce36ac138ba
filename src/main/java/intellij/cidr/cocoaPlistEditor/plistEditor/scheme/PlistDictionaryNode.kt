package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

import com.jetbrains.cidr.xcode.plist.Plist
import java.util.IdentityHashMap

/**
 * Children under unique string keys, in order.
 */
class PlistDictionaryNode : PlistNode() {
  private val myChildren = mutableListOf<PlistNode>()
  /**
   * Keys are kept here as well as in the children's ids: a type change that wraps a child in a new
   * container gives the child a new id before the dictionary replaces it.
   */
  private val myKeys = IdentityHashMap<PlistNode, String>()

  override val childrenOrder: List<PlistNode>
    get() = myChildren

  val plistChildren: List<PlistNode>
    get() = myChildren

  override val plistData: Plist
    get() = Plist().apply { myChildren.forEach { put(myKeys.getValue(it), it.plistData) } }

  override val underlyingDataType: Class<*> = Plist::class.java

  override fun getChild(id: Any): PlistNode? = myChildren.firstOrNull { myKeys[it] == id }

  override fun tryMove(child: PlistNode, position: Int): Boolean = myChildren.tryMove(myChildren.indexOf(child), position)

  /**
   * A key the dictionary already holds is refused.
   */
  fun tryAdd(key: String, child: PlistNode): Boolean {
    if (getChild(key) != null) return false
    registrateChild(child, key)
    myKeys[child] = key
    myChildren.add(child)
    return true
  }

  /**
   * The child goes in under a new key: "New Item", else "New Item 1", "New Item 2" and so on.
   */
  override fun tryAdd(child: PlistNode): Boolean {
    val key = generateSequence(0) { it + 1 }.map { if (it == 0) "New Item" else "New Item $it" }.first { getChild(it) == null }
    return tryAdd(key, child)
  }

  override fun remove(child: PlistNode) {
    if (myChildren.remove(child)) {
      myKeys.remove(child)
      unregistrateChild(child)
    }
  }

  override fun tryReplace(old: PlistNode, new: PlistNode): Boolean {
    val index = myChildren.indexOf(old)
    if (index < 0) return false
    val key = myKeys.remove(old)!!
    if (old.plistParent === this) unregistrateChild(old)
    registrateChild(new, key)
    myKeys[new] = key
    myChildren[index] = new
    return true
  }
}
