package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

import com.jetbrains.cidr.xcode.plist.Plist

/**
 * One definition of a scheme: what a key holds and how it is shown.
 *
 * @param typeName a PlistNodeType class name (see PlistNodeType.getByClassName)
 * @param caption what the key column shows for the key in place of the raw key
 * @param key the raw key in its dictionary; the root has none
 * @param valueCaptions raw string values mapped to the display values shown for them; the value
 * editor offers the raw values
 * @param itemClassId the definition of each item of an array
 * @param children the keys a dictionary knows
 * @param valueClassId the definition of the values under keys that children don't name
 * @param superclassId a definition whose known keys this one has too
 */
class PlistEntryClass(
  val typeName: String,
  val id: String,
  val caption: String?,
  val key: String?,
  val valueCaptions: Map<String, String>?,
  val itemClassId: String?,
  val children: List<PlistEntryClass>,
  val valueClassId: String?,
  val superclassId: String?)

/**
 * Reads a scheme's "definitions" dictionary, by id; "_root_" is the root. Each definition, and each
 * entry of its "children", is a dictionary of: type, caption, key, values, item, children,
 * valueClass, superclass.
 */
fun readDefinitions(plist: Plist): Map<String, PlistEntryClass> =
  (plist["definitions"] as? Plist).orEmpty().entries.associate { (id, definition) -> id to readEntry(id, definition as Plist) }

private fun readEntry(id: String, plist: Plist): PlistEntryClass =
  PlistEntryClass(
    plist["type"] as? String ?: PlistNodeType.String.name,
    id,
    plist["caption"] as? String,
    plist["key"] as? String,
    (plist["values"] as? Plist)?.mapValues { it.value.toString() },
    plist["item"] as? String,
    (plist["children"] as? List<*>).orEmpty().filterIsInstance<Plist>().map { readEntry("$id/${it["key"]}", it) },
    plist["valueClass"] as? String,
    plist["superclass"] as? String)
