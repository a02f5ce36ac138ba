// Stand-in for the host IDE's document: the text of a file. Java, so that Kotlin reads getText() as
// `text` while setText stays a call.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.command.undo.UndoManager;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;

import java.util.ArrayList;
import java.util.List;

public class Document {
  private String myText;
  private final List<DocumentListener> myListeners = new ArrayList<>();

  public Document(String text) {
    myText = text;
  }

  public String getText() {
    return myText;
  }

  /**
   * Listeners hear of the change at once; a running command records it for undo.
   */
  public void setText(String text) {
    String before = myText;
    myText = text;
    UndoManager.documentChanged(this, before, text);
    for (DocumentListener listener : new ArrayList<>(myListeners)) {
      listener.documentChanged(new DocumentEvent(this));
    }
  }

  /**
   * The parent is not tracked here: listeners stay for the document's life.
   */
  public void addDocumentListener(DocumentListener listener, Disposable parentDisposable) {
    myListeners.add(listener);
  }
}
