package com.jetbrains.php.config;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JTextField;

import org.jetbrains.annotations.Nullable;

/**
 * Browse button of the document root: the chooser starts at the current path, resolved against
 * the project folder when it is relative, and at the project folder when the field is empty.
 */
class PhpProjectConfigurableFormDocumentRootBrowseListener extends ComponentWithBrowseButton.BrowseFolderActionListener<JTextField> {
  final PhpProjectConfigurableForm form;
  private final ComponentWithBrowseButton<JTextField> myField;
  private final Project myProject;

  PhpProjectConfigurableFormDocumentRootBrowseListener(PhpProjectConfigurableForm form,
                                     String title,
                                     String description,
                                     ComponentWithBrowseButton<JTextField> field,
                                     Project project,
                                     FileChooserDescriptor descriptor,
                                     TextComponentAccessor<? super JTextField> accessor) {
    super(title, description, field, project, descriptor, accessor);
    this.form = form;
    myField = field;
    myProject = project;
  }

  @Override
  protected @Nullable VirtualFile getInitialFile() {
    String path = myField.getChildComponent().getText().trim();
    if (path.isEmpty()) {
      return myProject.getBaseDir();
    }
    return LocalFileSystem.getInstance().findFileByPath(PhpProjectConfigurableForm.doExpandPath(path, myProject));
  }
}
