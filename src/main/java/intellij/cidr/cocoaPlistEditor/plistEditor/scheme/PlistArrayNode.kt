package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

/**
 * Children by index; each child's id is its index, renumbered after every change.
 */
class PlistArrayNode : PlistNode() {
  private val myChildren = mutableListOf<PlistNode>()

  override val childrenOrder: List<PlistNode>
    get() = myChildren

  override val plistData: ArrayList<Any>
    get() = myChildren.mapTo(ArrayList()) { it.plistData }

  override val underlyingDataType: Class<*> = ArrayList::class.java

  override fun getChild(id: Any): PlistNode? = myChildren.getOrNull(id as? Int ?: return null)

  override fun tryMove(child: PlistNode, position: Int): Boolean =
    myChildren.tryMove(myChildren.indexOf(child), position).also { if (it) renumber() }

  override fun tryAdd(child: PlistNode): Boolean {
    myChildren.add(child)
    renumber()
    return true
  }

  override fun remove(child: PlistNode) {
    if (myChildren.remove(child)) {
      unregistrateChild(child)
      renumber()
    }
  }

  override fun tryReplace(old: PlistNode, new: PlistNode): Boolean {
    val index = myChildren.indexOf(old)
    if (index < 0) return false
    // A type change that wraps the old node has already moved it into the new one.
    if (old.plistParent === this) unregistrateChild(old)
    myChildren[index] = new
    registrateChild(new, index)
    return true
  }

  private fun renumber() = myChildren.forEachIndexed { index, child -> registrateChild(child, index) }
}
