// Stand-in for the host IDE's API: an editor tab over a file. Java, so that Kotlin reads getFile() as `file`.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import java.beans.PropertyChangeListener;

public interface FileEditor extends Disposable {
  VirtualFile getFile();

  JComponent getComponent();

  JComponent getPreferredFocusedComponent();

  String getName();

  FileEditorState getState(FileEditorStateLevel level);

  void setState(FileEditorState state);

  boolean isModified();

  boolean isValid();

  void selectNotify();

  void deselectNotify();

  void addPropertyChangeListener(PropertyChangeListener listener);

  void removePropertyChangeListener(PropertyChangeListener listener);
}
