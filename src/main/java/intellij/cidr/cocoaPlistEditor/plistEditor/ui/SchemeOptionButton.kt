/*
 * Toolbar action that shows a split option button for choosing one plist scheme from a list. Each
 * scheme becomes a popup entry. Picking an entry stores it as the selection, relabels the main
 * button and then passes the scheme to the onSelection callback. The main button itself only opens
 * the popup, and the toolbar's enabled state is copied onto the button on every update. The entry
 * for the default scheme is marked with a bracketed prefix.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.project.DumbAware
import com.intellij.ui.AnActionButton
import com.intellij.ui.components.JBOptionButton
import com.intellij.util.ui.UIUtil

import intellij.cidr.cocoaPlistEditor.plistEditor.PlistEditorBundle
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistScheme
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistSchemeType

import java.awt.event.ActionEvent

import javax.swing.AbstractAction

class SchemeOptionButton(
    val default: PlistScheme,
    val schemes: List<PlistScheme>,
    val onSelection: (PlistScheme) -> Unit,
) : AnActionButton(), CustomComponentAction, DumbAware {

    /**
     * The current choice, shown in the button text; it starts as the default scheme.
     */
    private var selected: PlistScheme = default
    private val optionButton: JBOptionButton

    init {
        optionButton = JBOptionButton(null, null).apply {
            // One popup action per scheme, in list order, each labelled with its option text as
            // built at construction.
            val optionActions = schemes.map {
                object : AnAction(getOptionText(it)) {
                    override fun actionPerformed(e: AnActionEvent) {
                        // The selection is stored before relabelling so updateText reads the new
                        // scheme, and the callback runs last, after the UI already shows the
                        // choice.
                        selected = it
                        updateText(this@apply)
                        onSelection(it)
                    }
                }
            }
            updateText(this)
            setOptions(optionActions)
            isFocusable = false
        }
    }

    private fun getOptionText(scheme: PlistScheme): String {
        val text = if (scheme.type == PlistSchemeType.EmptyScheme) {
            PlistEditorBundle.message("plist.editor.noScheme")
        } else {
            scheme.description
        }
        // Only the scheme equal to default gets the bracketed default label in front of its text;
        // all others keep the plain text.
        return if (scheme == default) "[${PlistEditorBundle.message("plist.editor.default")}] $text" else text
    }

    private fun updateText(button: JBOptionButton) {
        val text = if (selected.type == PlistSchemeType.EmptyScheme) {
            PlistEditorBundle.message("plist.editor.noScheme")
        } else {
            PlistEditorBundle.message("plist.editor.selectedScheme", selected.description)
        }
        // The main button's action is replaced on each update, carrying the new text; clicking it
        // only shows the scheme popup.
        button.action = object : AbstractAction(text) {
            override fun actionPerformed(e: ActionEvent) {
                button.showPopup()
            }
        }
        // Forces the button to re-layout and repaint with the new action text.
        button.updateUI()
    }

    /**
     * Does nothing itself, because clicks are handled by the custom component.
     */
    override fun actionPerformed(e: AnActionEvent) = Unit

    override fun createCustomComponent(presentation: Presentation, place: String): JBOptionButton = optionButton

    override fun updateButton(e: AnActionEvent) {
        // Applies the presentation's enabled flag to the option button and its child components.
        UIUtil.setEnabled(optionButton, e.presentation.isEnabled, true)
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
}
