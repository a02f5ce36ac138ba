/*
 * Date text field, parsed with the given format, that commits the edit on Enter before the field's
 * normal key handling.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import java.awt.event.KeyEvent
import java.text.SimpleDateFormat

import javax.swing.JFormattedTextField

class KeyStopDateField(private val editor: ValueCellEditor, format: SimpleDateFormat) : JFormattedTextField(format) {
    override fun processKeyEvent(e: KeyEvent?) {
        if (e?.keyCode == KeyEvent.VK_ENTER) {
            editor.stopCellEditing()
        }
        super.processKeyEvent(e)
    }
}
