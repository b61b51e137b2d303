// Stand-in for the IDE platform's EditorTextField: a one-line code field over a document (shown as a Swing text field kept in step
// with the document).
package com.intellij.ui;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import javax.swing.event.DocumentEvent;
import java.awt.*;

public class EditorTextField extends JPanel {
  private final Document myDocument;
  private final @Nullable Project myProject;
  private FileType myFileType;
  private final JTextField myField;
  private Editor myEditor;
  private boolean mySyncing;

  public EditorTextField() {
    this("");
  }

  public EditorTextField(@NotNull String text) {
    this(text, null, null);
  }

  public EditorTextField(@NotNull String text, @Nullable Project project, @Nullable FileType fileType) {
    this(EditorFactory.getInstance().createDocument(text), project, fileType);
  }

  public EditorTextField(@NotNull Document document, @Nullable Project project, @Nullable FileType fileType) {
    super(new BorderLayout());
    myDocument = document;
    myProject = project;
    myFileType = fileType;
    myField = new JTextField(document.getText());
    add(myField, BorderLayout.CENTER);
    // Only field edits reach the document; a change made to the document directly does not show in
    // the field, unlike the platform's editor.
    myField.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
      @Override public void insertUpdate(DocumentEvent e) { toDocument(); }
      @Override public void removeUpdate(DocumentEvent e) { toDocument(); }
      @Override public void changedUpdate(DocumentEvent e) { toDocument(); }
    });
  }

  private void toDocument() {
    if (mySyncing) return;
    mySyncing = true;
    try {
      myDocument.setText(myField.getText());
    }
    finally {
      mySyncing = false;
    }
  }

  public @NotNull String getText() {
    return myDocument.getText();
  }

  public void setText(@Nullable String text) {
    String value = text == null ? "" : text;
    myDocument.setText(value);
    mySyncing = true;
    try {
      myField.setText(value);
    }
    finally {
      mySyncing = false;
    }
  }

  public @NotNull Document getDocument() {
    return myDocument;
  }

  public @Nullable Project getProject() {
    return myProject;
  }

  public @Nullable FileType getFileType() {
    return myFileType;
  }

  public void setFileType(@NotNull FileType fileType) {
    myFileType = fileType;
  }

  /** The editor showing the document, made on first request. */
  public @Nullable Editor getEditor() {
    if (myEditor == null) myEditor = createEditor();
    return myEditor;
  }

  protected @NotNull Editor createEditor() {
    return EditorFactory.getInstance().createEditor(myDocument, myProject);
  }

  public void addDocumentListener(@NotNull DocumentListener listener) {
    myDocument.addDocumentListener(listener);
  }

  public void removeDocumentListener(@NotNull DocumentListener listener) {
    myDocument.removeDocumentListener(listener);
  }

  public void setPreferredWidth(int width) {
    setPreferredSize(new Dimension(width, getPreferredSize().height));
  }

  public void selectAll() {
    myField.selectAll();
  }

  public JComponent getFocusTarget() {
    return myField;
  }
}
