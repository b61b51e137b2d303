// Stand-in for the IDE platform's NameSuggestionsField: a name field offering suggested names (the first one is entered).
package com.intellij.refactoring.ui;

import com.intellij.openapi.project.Project;

import javax.swing.*;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import java.awt.*;
import java.util.HashMap;
import java.util.Map;

public class NameSuggestionsField extends JPanel {
  private final JComboBox<String> myComboBox;
  private final JTextField myField;
  private final Map<DataChanged, DocumentListener> myListeners = new HashMap<>();

  public NameSuggestionsField(String[] suggestedNames, Project project) {
    super(new BorderLayout());
    myComboBox = new JComboBox<>(suggestedNames);
    myComboBox.setEditable(true);
    myField = (JTextField)myComboBox.getEditor().getEditorComponent();
    if (suggestedNames.length > 0) myField.setText(suggestedNames[0]);
    add(myComboBox, BorderLayout.CENTER);
  }

  public NameSuggestionsField(Project project) {
    this(new String[0], project);
  }

  public String getEnteredName() {
    return myField.getText().trim();
  }

  public String getText() {
    return myField.getText();
  }

  public void setText(String text) {
    myField.setText(text);
  }

  public Document getDocument() {
    return myField.getDocument();
  }

  public JComponent getComponent() {
    return this;
  }

  public JComponent getFocusableComponent() {
    return myField;
  }

  public void selectNameWithoutExtension() {
    // Selects the whole text, extension included, unlike the platform field, which leaves the
    // extension unselected.
    myField.selectAll();
  }

  public void setSuggestions(String[] suggestions) {
    myComboBox.setModel(new DefaultComboBoxModel<>(suggestions));
    if (suggestions.length > 0) myField.setText(suggestions[0]);
  }

  public void addDataChangedListener(DataChanged listener) {
    DocumentListener documentListener = new DocumentListener() {
      @Override public void insertUpdate(DocumentEvent e) { listener.dataChanged(); }
      @Override public void removeUpdate(DocumentEvent e) { listener.dataChanged(); }
      @Override public void changedUpdate(DocumentEvent e) { listener.dataChanged(); }
    };
    myListeners.put(listener, documentListener);
    myField.getDocument().addDocumentListener(documentListener);
  }

  public void removeDataChangedListener(DataChanged listener) {
    DocumentListener documentListener = myListeners.remove(listener);
    if (documentListener != null) myField.getDocument().removeDocumentListener(documentListener);
  }

  public interface DataChanged {
    void dataChanged();
  }
}
