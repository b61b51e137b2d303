// Stand-in for the IDE platform's TextBrowseFolderListener: the browse button of a text field opens a file chooser and writes the chosen path back.
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTextField;

public class TextBrowseFolderListener extends ComponentWithBrowseButton.BrowseFolderActionListener<JTextField> {
  private TextFieldWithBrowseButton myOwner;

  public TextBrowseFolderListener(@NotNull FileChooserDescriptor fileChooserDescriptor) {
    this(fileChooserDescriptor, null);
  }

  public TextBrowseFolderListener(@NotNull FileChooserDescriptor fileChooserDescriptor, @Nullable Project project) {
    super(null, null, null, project, fileChooserDescriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT);
  }

  void setOwnerComponent(@NotNull TextFieldWithBrowseButton owner) {
    myOwner = owner;
  }

  protected @Nullable TextFieldWithBrowseButton getOwnerComponent() {
    return myOwner;
  }

  @Override
  protected @Nullable VirtualFile getInitialFile() {
    String text = myOwner == null ? null : myOwner.getText();
    return text == null || text.isBlank() ? null : LocalFileSystem.getInstance().findFileByPath(text.trim());
  }

  @Override
  protected void onFileChosen(@NotNull VirtualFile chosenFile) {
    if (myOwner != null) myOwner.setText(chosenFile.getPresentableUrl());
  }
}
