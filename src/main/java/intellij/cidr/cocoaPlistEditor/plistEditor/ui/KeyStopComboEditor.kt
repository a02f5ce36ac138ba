/*
 * Combo box editor component that commits the edit on Enter, then lets the combo handle the key
 * normally.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import com.intellij.ui.components.editors.JBComboBoxTableCellEditorComponent

import java.awt.event.KeyEvent

class KeyStopComboEditor(private val editor: ValueCellEditor) : JBComboBoxTableCellEditorComponent() {
    override fun processKeyEvent(e: KeyEvent?) {
        if (e?.keyCode == KeyEvent.VK_ENTER) {
            editor.stopCellEditing()
        }
        super.processKeyEvent(e)
    }
}
