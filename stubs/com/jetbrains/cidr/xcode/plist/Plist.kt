// Stand-in for the Xcode support library's plist classes. Reading and writing hand on to dd-plist.
package com.jetbrains.cidr.xcode.plist

import com.dd.plist.NSArray
import com.dd.plist.NSData
import com.dd.plist.NSDate
import com.dd.plist.NSDictionary
import com.dd.plist.NSNumber
import com.dd.plist.NSObject
import com.dd.plist.NSSet
import com.dd.plist.NSString
import com.dd.plist.PropertyListParser
import com.dd.plist.UID
import com.dd.plist.XMLPropertyListParser
import com.dd.plist.XMLPropertyListWriter
import com.jetbrains.cidr.xcode.Dictionary
import com.jetbrains.cidr.xcode.InvalidSpecException
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Plist : Dictionary() {
  companion object {
    /**
     * Takes a plist date (ISO 8601) or the form of Date.toString().
     */
    fun parseDateOrNull(text: String): Date? =
      try {
        NSDate(text).date
      }
      catch (e: ParseException) {
        try {
          SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(text)
        }
        catch (e: ParseException) {
          null
        }
      }
  }
}

object PlistDriver {
  fun readAnyFormat(file: File): Plist = toPlist { PropertyListParser.parse(file) }

  fun readAnyFormat(stream: InputStream): Plist = toPlist { PropertyListParser.parse(stream) }
}

/**
 * Only marks the output style; dd-plist already writes XML the way Xcode does.
 */
class PlistXmlWriter private constructor() {
  companion object {
    fun forXcode() = PlistXmlWriter()
  }
}

/**
 * Writing takes the style of the PlistXmlWriter it is made with; dd-plist writes that style.
 */
class XMLPlistDriver(@Suppress("UNUSED_PARAMETER") writer: PlistXmlWriter? = null) {
  /**
   * The flag is accepted for the callers' sake and not used by this stand-in.
   */
  fun read(stream: InputStream, @Suppress("UNUSED_PARAMETER") flag: Boolean): Plist = toPlist { XMLPropertyListParser.parse(stream) }

  fun write(data: Any, out: OutputStream) {
    XMLPropertyListWriter.write(NSObject.fromJavaObject(data), out)
  }
}

private fun toPlist(parse: () -> NSObject?): Plist {
  val parsed = try {
    parse()
  }
  catch (e: IOException) {
    throw e
  }
  catch (e: Exception) {
    throw InvalidSpecException(e.message, e)
  }
  return fromNSObject(parsed) as? Plist ?: throw InvalidSpecException("The root of the property list is not a dictionary")
}

private fun fromNSObject(o: NSObject?): Any? = when (o) {
  is NSDictionary -> Plist().apply { o.forEach { (key, value) -> fromNSObject(value)?.let { put(key, it) } } }
  is NSArray -> o.array.mapNotNullTo(ArrayList()) { fromNSObject(it) }
  is NSSet -> o.allObjects().mapNotNullTo(ArrayList()) { fromNSObject(it) }
  is NSNumber -> when {
    o.isBoolean -> o.boolValue()
    o.isReal -> o.doubleValue()
    o.longValue() in Int.MIN_VALUE..Int.MAX_VALUE -> o.intValue()
    else -> o.longValue()
  }
  is NSString -> o.content
  is NSDate -> o.date
  is NSData -> o.bytes()
  is UID -> o.bytes
  else -> null
}
