// Stand-in for the IDE platform's CustomTemplateCallback: the editor, file and caret context a custom live template (such as an abbreviation expander) works in.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public class CustomTemplateCallback {
  private final Editor myEditor;
  private final PsiFile myFile;

  public CustomTemplateCallback(@NotNull Editor editor, @NotNull PsiFile file) {
    myEditor = editor;
    myFile = file;
  }

  public @NotNull Editor getEditor() { return myEditor; }

  public @NotNull PsiFile getFile() { return myFile; }

  public @NotNull Project getProject() { return myFile.getProject(); }

  public int getOffset() { return myEditor.getCaretModel().getOffset(); }

  /** The element just before the caret (the file itself at its start). */
  public @NotNull PsiElement getContext() {
    int offset = getOffset();
    PsiElement element = offset > 0 ? myFile.findElementAt(offset - 1) : null;
    return element != null ? element : myFile;
  }
}
