// Stand-in for the IDE platform's MethodSignatureComponent: a read-only code field showing a signature preview.
package com.intellij.refactoring.ui;

import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.ui.EditorTextField;
import org.jetbrains.annotations.NotNull;

public class MethodSignatureComponent extends EditorTextField {
  public MethodSignatureComponent(String signature, Project project, FileType filetype) {
    super(signature, project, filetype);
  }

  public void setSignature(String signature) {
    setText(signature);
  }

  protected @NotNull String getFileName() {
    return "dummy";
  }

  @Override
  protected @NotNull EditorEx createEditor() {
    EditorEx editor = (EditorEx)super.createEditor();
    editor.setViewer(true);
    return editor;
  }
}
