/*
 * Supplies the structured plist editor for files whose extension SchemeOfPlistSchemes recognises.
 * Each PlistFileEditor it builds gets the schemes held by PlistSchemeManager and an Xcode-style
 * XML writer.
 */
package com.intellij.cidr.cocoaPlistEditor.plistEditor

import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.xcode.plist.PlistXmlWriter
import intellij.cidr.cocoaPlistEditor.plistEditor.PlistFileEditor
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistSchemeManager
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.SchemeOfPlistSchemes

class PlistFileEditorProvider : FileEditorProvider, DumbAware {
  /**
   * The class name serves as the editor type id, so renaming the class changes the id.
   */
  override fun getEditorTypeId(): String = this.javaClass.name

  /**
   * Only the file extension is checked; the project and the file content play no part.
   */
  override fun accept(project: Project, file: VirtualFile): Boolean = SchemeOfPlistSchemes.isPlistExtension(file.extension)

  override fun createEditor(project: Project, file: VirtualFile): PlistFileEditor {
    val schemeOfPlistSchemes = PlistSchemeManager.getInstance().schemeOfPlistSchemes
    val writer = PlistXmlWriter.forXcode()
    return PlistFileEditor(project, file, schemeOfPlistSchemes, writer)
  }

  /**
   * The plist editor tab is placed ahead of the platform's default text editor, so the text view
   * stays available beside it.
   */
  override fun getPolicy(): FileEditorPolicy = FileEditorPolicy.PLACE_BEFORE_DEFAULT_EDITOR
}
