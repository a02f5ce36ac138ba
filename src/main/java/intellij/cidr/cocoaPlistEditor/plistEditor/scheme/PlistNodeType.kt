/*
 * An enum of plist value kinds, used to classify a node and to rebuild a node as another kind.
 * Each constant says whether it is primitive, gives a default value, parses typed text, checks
 * whether a node fits it, and converts an existing node in populateFrom. Container kinds wrap,
 * unwrap or re-key children. Primitive kinds coerce the stored data; if the node is a container
 * with exactly one data child, they use that child's value instead, and otherwise fall back to a
 * default. getEntryType returns the first constant, in declaration order, whose fits accepts the
 * node.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

import com.intellij.openapi.util.NlsSafe
import com.jetbrains.cidr.xcode.plist.Plist
import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction
import java.text.SimpleDateFormat

enum class PlistNodeType {
  Dictionary {
    override val isPrimitive = false

    override val defaultValue: Any? = null

    override fun parseOrNull(text: String): Any? = null

    // A node that is already a dictionary is returned as is; an array is rebuilt with generated
    // keys; any other node becomes the single entry of a new dictionary.
    override fun populateFrom(oldNode: PlistNode): PlistDictionaryNode =
      when (oldNode) {
        is PlistDictionaryNode -> oldNode
        is PlistArrayNode -> PlistDictionaryNode().apply {
          (0 until oldNode.childCount).forEach {
            // Keys follow the child index, so an array of three children gives "item 0", "item 1"
            // and "item 2".
            tryAdd("item $it", oldNode.getChild(it)!!)
          }
        }
        else -> PlistDictionaryNode().apply {
          tryAdd("New Item", oldNode)
        }
      }

    override fun fits(node: PlistNode) = node is PlistDictionaryNode
  },

  Array {
    override val isPrimitive = false

    override val defaultValue: Any? = null

    override fun parseOrNull(text: String): Any? = null

    override fun populateFrom(oldNode: PlistNode): PlistArrayNode =
      when (oldNode) {
        is PlistArrayNode -> oldNode
        is PlistDictionaryNode -> PlistArrayNode().apply {
          // Each element of plistChildren is added in order; no keys are generated here.
          oldNode.plistChildren.forEach { tryAdd(it) }
        }
        else -> PlistArrayNode().apply {
          tryAdd(oldNode)
        }
      }

    override fun fits(node: PlistNode) = node is PlistArrayNode
  },

  Boolean {
    override val isPrimitive = true

    override val defaultValue: Any = false

    // Only "yes", in any letter case, parses to true. Any other text, including "true", gives
    // false, never null.
    override fun parseOrNull(text: String): kotlin.Boolean = text.equals("yes", ignoreCase = true)

    override fun populateFrom(oldNode: PlistNode): PlistNode {
      // Strings accept "yes" or "true". Numbers are truncated with toInt first, so 2.5 becomes
      // true and 0.5 becomes false. Unsupported data becomes false.
      val v = when (oldNode) {
        is PlistDataNode -> when (val data = oldNode.plistData) {
          is kotlin.Boolean -> data
          is String -> data.equals("yes", ignoreCase = true) || data.equals("true", ignoreCase = true)
          is Number -> data.toInt() != 0
          else -> false
        }
        else -> convertFromContainerWithOneElement<kotlin.Boolean>(oldNode)
      } ?: defaultValue
      return PlistDataNode(v)
    }

    override fun fits(node: PlistNode) = (node as? PlistDataNode)?.plistData is kotlin.Boolean
  },

  Date {
    override val isPrimitive = true

    // This value is created once, when the constant is initialized. The fallbacks in populateFrom
    // create a fresh current date on each call.
    override val defaultValue: java.util.Date = java.util.Date()

    override fun parseOrNull(text: kotlin.String): java.util.Date? = Plist.parseDateOrNull(text)

    override fun populateFrom(oldNode: PlistNode): PlistNode {
      val v = when (oldNode) {
        is PlistDataNode -> when (val data = oldNode.plistData) {
          is java.util.Date -> data
          is String -> Plist.parseDateOrNull(data) ?: java.util.Date()
          else -> java.util.Date()
        }
        else -> convertFromContainerWithOneElement<java.util.Date>(oldNode)
      } ?: java.util.Date()
      return PlistDataNode(v)
    }

    override fun fits(node: PlistNode): kotlin.Boolean = (node as? PlistDataNode)?.plistData is java.util.Date
  },

  Data {
    override val isPrimitive = true

    override val defaultValue: Any? = null

    // Binary data cannot be entered as text, so parsing always yields null.
    override fun parseOrNull(text: String): Nothing? = null

    override fun populateFrom(oldNode: PlistNode): PlistNode {
      val v = when (oldNode) {
        is PlistDataNode -> when (val data = oldNode.plistData) {
          is ByteArray -> data
          is String -> {
            // The string is encoded as UTF-8 and malformed or unmappable input is dropped. The
            // backing array can be longer than the bytes written, so it is cut to limit; "ab"
            // yields two bytes.
            Charsets.UTF_8.newEncoder()
              .onMalformedInput(CodingErrorAction.IGNORE)
              .onUnmappableCharacter(CodingErrorAction.IGNORE)
              .encode(CharBuffer.wrap(data)).let { it.array().copyOf(it.limit()) }
          }
          else -> null
        }
        else -> convertFromContainerWithOneElement<ByteArray>(oldNode)
      } ?: byteArrayOf()
      return PlistDataNode(v)
    }

    override fun fits(node: PlistNode): kotlin.Boolean = (node as? PlistDataNode)?.plistData is ByteArray
  },

  Number {
    override val isPrimitive = true

    override val defaultValue: Any = 0

    // Int is tried before Double. "42" gives Int 42, "4.2" and "3000000000" give a Double, and
    // "abc" gives null.
    override fun parseOrNull(text: String): Any? = text.toIntOrNull() ?: text.toDoubleOrNull()

    override fun populateFrom(oldNode: PlistNode): PlistNode {
      // Booleans map to 1 or 0. Unparsable strings and other data fall back to 0.
      val v = when (oldNode) {
        is PlistDataNode -> when (val data = oldNode.plistData) {
          is kotlin.Number -> data
          is String -> parseOrNull(data)
          is kotlin.Boolean -> if (data) 1 else 0
          else -> null
        }
        else -> convertFromContainerWithOneElement<kotlin.Number>(oldNode)
      } ?: defaultValue
      return PlistDataNode(v)
    }

    // The check uses the node's underlyingDataType, boxed or primitive. Number classes other than
    // Long, Int, Double and Float do not fit.
    override fun fits(node: PlistNode): kotlin.Boolean =
      (node as? PlistDataNode)?.underlyingDataType in setOf(
        Long::class.javaObjectType, Int::class.javaObjectType, Double::class.javaObjectType, Float::class.javaObjectType,
        Long::class.java, Int::class.java, Double::class.java, Float::class.java)
  },

  String {
    override val isPrimitive = true

    override val defaultValue: Any = ""

    override fun parseOrNull(text: String): kotlin.String = text

    override fun populateFrom(oldNode: PlistNode): PlistNode {
      // Booleans become "YES"/"NO", so the Boolean kind can read them back. Bytes are decoded as
      // UTF-8, and anything else uses toString.
      val v = when (oldNode) {
        is PlistDataNode -> when (val data = oldNode.plistData) {
          is kotlin.String -> data
          is kotlin.Boolean -> if (data) "YES" else "NO"
          is ByteArray -> data.toString(Charsets.UTF_8)
          else -> data.toString()
        }
        else -> convertFromContainerWithOneElement<kotlin.String>(oldNode)
      } ?: ""
      return PlistDataNode(v)
    }

    override fun fits(node: PlistNode) = (node as? PlistDataNode)?.plistData is kotlin.String
  };

  val dateFormat = SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy")
  @get:NlsSafe
  val presentableName get() = name

  abstract val isPrimitive: kotlin.Boolean

  abstract val defaultValue: kotlin.Any?

  abstract fun parseOrNull(text: String): kotlin.Any?

  abstract fun populateFrom(oldNode: PlistNode): PlistNode

  abstract fun fits(node: PlistNode): kotlin.Boolean

  companion object {
    /**
     * "Integer" and "Real" both map to Number, and "NSString" maps to String. Unknown names give
     * null.
     */
    fun getByClassName(className: String): PlistNodeType? = when (className) {
      "Number" -> Number
      "Dictionary" -> Dictionary
      "String" -> String
      "Integer" -> Number
      "Data" -> Data
      "Date" -> Date
      "Real" -> Number
      "Array" -> Array
      "NSString" -> String
      "Boolean" -> Boolean
      else -> null
    }

    /**
     * Data already of type T is kept. Other data goes through converter. Non-data nodes use the
     * single-child rule. A null result falls back to default, and the result is always wrapped in
     * a new PlistDataNode.
     */
    inline fun <reified T : Any> convertNode(oldNode: PlistNode, default: T, converter: kotlin.Any?.() -> T?): PlistNode {
      val v = when (oldNode) {
        is PlistDataNode -> if (oldNode.plistData is T) oldNode.plistData else oldNode.plistData.converter()
        else -> convertFromContainerWithOneElement<T>(oldNode)
      } ?: default
      return PlistDataNode(v)
    }

    /**
     * Resolves the value the same way as convertNode but returns it unwrapped.
     */
    inline fun <reified T : Any> populate(oldNode: PlistNode, default: T, converter: kotlin.Any?.() -> T?): T {
      return when (oldNode) {
        is PlistDataNode -> if (oldNode.plistData is T) oldNode.plistData else oldNode.plistData.converter()
        else -> convertFromContainerWithOneElement<T>(oldNode)
      } ?: default
    }

    /**
     * Throws when no constant accepts the node.
     */
    fun getEntryType(node: PlistNode): PlistNodeType =
      values().firstOrNull { it.fits(node) } ?: throw ClassNotFoundException("${node.underlyingDataType} is not listed in suitableTypes")

    // Value of the node's only child, if the node has exactly one data child of type T
    inline fun <reified T> convertFromContainerWithOneElement(node: PlistNode): T? {
      // Zero or several children yield null, so callers fall back to their defaults.
      if (node.childCount != 1) return null
      // A single child that is itself a container also yields null.
      val theOnlyChild = node.getChildAt(0) as? PlistDataNode ?: return null
      return theOnlyChild.plistData as? T
    }
  }
}
