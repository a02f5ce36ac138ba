// Stand-in for the host IDE's combo box cell editor: a plain JComboBox.
package com.intellij.ui.components.editors

import javax.swing.JComboBox

open class JBComboBoxTableCellEditorComponent : JComboBox<Any>()
