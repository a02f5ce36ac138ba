package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

/**
 * A scheme: the root definition, every definition by id, and the scheme's type, id and description.
 */
class PlistScheme(
  val root: PlistEntryClass,
  val definitions: Map<String, PlistEntryClass>,
  val type: PlistSchemeType,
  val id: String,
  val description: String) {

  /**
   * The definition of a node, found from the root down; null where the file leaves the scheme, as
   * where a node's container is not of the type the scheme gives it.
   */
  fun getEntry(node: PlistNode): PlistEntryClass? {
    val parent = node.plistParent ?: return root
    val parentEntry = getEntry(parent) ?: return null
    if (PlistNodeType.getByClassName(parentEntry.typeName)?.fits(parent) != true) return null
    if (parent is PlistArrayNode) return parentEntry.itemClassId?.let { definitions[it] }
    return getKnownChildren(parentEntry).firstOrNull { it.key == node.id } ?: parentEntry.valueClassId?.let { definitions[it] }
  }

  /**
   * The raw keys the scheme knows for a dictionary.
   */
  fun getKnownKeys(dictionary: PlistNode): List<String> =
    getEntry(dictionary)?.let { getKnownChildren(it) }.orEmpty().mapNotNull { it.key }

  private fun getKnownChildren(entry: PlistEntryClass): List<PlistEntryClass> =
    entry.children + entry.superclassId?.let { definitions[it] }?.let { getKnownChildren(it) }.orEmpty()
}
