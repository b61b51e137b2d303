// Stand-in for the IDE platform's EditorComboBox: an editable combo box whose text is edited in place, with a history of entries.
package com.intellij.ui;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.TextComponentAccessor;
import org.jetbrains.annotations.Nullable;

import javax.swing.DefaultComboBoxModel;

public class EditorComboBox extends ComboBox<String> {
  public static final TextComponentAccessor<EditorComboBox> COMPONENT_ACCESSOR = new TextComponentAccessor<>() {
    @Override
    public String getText(EditorComboBox component) { return component.getText(); }

    @Override
    public void setText(EditorComboBox component, String text) { component.setText(text); }
  };

  /**
   * Project and file type are ignored here, unlike the platform's code-editor field.
   */
  public EditorComboBox(String text, @Nullable Project project, FileType fileType) {
    setEditable(true);
    setText(text);
  }

  /** Replaces the entries offered in the drop-down, keeping the text being edited. */
  public void setHistory(String[] history) {
    String text = getText();
    setModel(new DefaultComboBoxModel<>(history));
    setText(text);
  }

  public String getText() {
    Object item = getEditor().getItem();
    return item == null ? "" : item.toString();
  }

  public void setText(String text) {
    getEditor().setItem(text);
  }

  @Override
  public void setSelectedItem(Object item) {
    super.setSelectedItem(item);
    getEditor().setItem(item);
  }
}
