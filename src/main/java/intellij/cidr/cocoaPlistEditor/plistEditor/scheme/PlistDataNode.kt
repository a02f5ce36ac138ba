package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

/**
 * A leaf holding one value: String, a Number, Boolean, Date or ByteArray.
 */
class PlistDataNode(override val plistData: Any) : PlistNode() {
  override val childrenOrder: List<PlistNode>? = null

  override val underlyingDataType: Class<*> = plistData.javaClass

  override fun getChild(id: Any): PlistNode? = null

  override fun tryMove(child: PlistNode, position: Int) = false

  override fun tryAdd(child: PlistNode) = false

  override fun remove(child: PlistNode) {}

  override fun tryReplace(old: PlistNode, new: PlistNode) = false
}

/**
 * The raw string, or with a scheme and raw mode off, the display value the scheme gives it.
 */
fun PlistDataNode.getValueText(scheme: PlistScheme, showRawValues: Boolean): String? {
  val raw = plistData as? String ?: return null
  if (showRawValues) return raw
  return scheme.getEntry(this)?.valueCaptions?.get(raw) ?: raw
}
