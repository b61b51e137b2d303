// Stand-in for the IDE platform's TextFieldWithBrowseButton: a text field with a "..." button that picks a file.
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTextField;
import java.awt.event.ActionListener;

public class TextFieldWithBrowseButton extends ComponentWithBrowseButton<JTextField> {
  public TextFieldWithBrowseButton() { this(new JTextField(), null); }

  public TextFieldWithBrowseButton(@NotNull JTextField field) { this(field, null); }

  public TextFieldWithBrowseButton(@Nullable ActionListener browseActionListener) { this(new JTextField(), browseActionListener); }

  public TextFieldWithBrowseButton(@NotNull JTextField field, @Nullable ActionListener browseActionListener) { super(field, browseActionListener); }

  public @NotNull JTextField getTextField() { return getChildComponent(); }

  public @NotNull String getText() { return getTextField().getText(); }

  public void setText(String text) { getTextField().setText(text); }

  public void setEditable(boolean editable) { getTextField().setEditable(editable); }

  public void addBrowseFolderListener(@Nullable String title, @Nullable String description, @Nullable Project project,
                                      @NotNull FileChooserDescriptor descriptor) {
    addBrowseFolderListener(title, description, project, descriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT);
  }

  public void addBrowseFolderListener(@NotNull TextBrowseFolderListener listener) {
    listener.setOwnerComponent(this);
    addActionListener(listener);
  }

  public void setTextFieldPreferredWidth(int charCount) {
    getTextField().setColumns(charCount);
  }
}
