// Stand-in for the IDE platform's SearchTextField: a text field for search input with change listeners.
package com.intellij.ui;

import com.intellij.ui.components.JBTextField;

import javax.swing.*;
import javax.swing.event.DocumentListener;
import java.awt.*;

public class SearchTextField extends JPanel {
  private final JBTextField myEditor = new JBTextField();

  public SearchTextField() {
    super(new BorderLayout());
    add(myEditor, BorderLayout.CENTER);
  }

  public JBTextField getTextEditor() { return myEditor; }

  public String getText() { return myEditor.getText(); }

  public void setText(String text) { myEditor.setText(text); }

  public void addDocumentListener(DocumentListener listener) { myEditor.getDocument().addDocumentListener(listener); }

  @Override
  public void requestFocus() { myEditor.requestFocus(); }
}
