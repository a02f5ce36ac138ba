/*
 * Looks up a message in the messages.PlistEditorBundle resource bundle and fills its MessageFormat
 * placeholders with params.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor

import java.text.MessageFormat
import java.util.ResourceBundle

object PlistEditorBundle {
  private val myBundle = ResourceBundle.getBundle("messages.PlistEditorBundle")

  fun message(key: String, vararg params: Any): String = MessageFormat.format(myBundle.getString(key), *params)
}
