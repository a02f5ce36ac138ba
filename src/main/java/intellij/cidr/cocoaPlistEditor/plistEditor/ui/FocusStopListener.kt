/*
 * Ends editing of the given ValueCellEditor whenever the watched component loses keyboard focus.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import java.awt.event.FocusEvent
import java.awt.event.FocusListener

class FocusStopListener(private val editor: ValueCellEditor) : FocusListener {
    override fun focusGained(e: FocusEvent?) = Unit
    override fun focusLost(e: FocusEvent?) {
        editor.stopCellEditing()
    }
}
