// Stand-in for the IDE platform's JBTableRowEditor: edits a whole table row in one panel.
package com.intellij.util.ui.table;

import javax.swing.*;
import java.util.ArrayList;
import java.util.List;

public abstract class JBTableRowEditor extends JPanel {
  private final List<RowDocumentListener> myListeners = new ArrayList<>();

  public abstract void prepareEditor(JTable table, int row);

  public abstract JBTableRow getValue();

  public abstract JComponent getPreferredFocusedComponent();

  public abstract JComponent[] getFocusableComponents();

  public void addDocumentListener(RowDocumentListener listener) {
    myListeners.add(listener);
  }

  /** Tells the listeners that the text in the given column changed. */
  public void fireDocumentChanged(com.intellij.openapi.editor.event.DocumentEvent e, int column) {
    for (RowDocumentListener listener : myListeners) listener.documentChanged(e, column);
  }

  public interface RowDocumentListener {
    void documentChanged(com.intellij.openapi.editor.event.DocumentEvent e, int column);
  }
}
