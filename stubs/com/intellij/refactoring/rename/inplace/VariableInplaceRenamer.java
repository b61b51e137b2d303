// Stand-in for the IDE platform's VariableInplaceRenamer: inplace rename of a local variable (see InplaceRefactoring).
package com.intellij.refactoring.rename.inplace;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VariableInplaceRenamer extends InplaceRefactoring {
  public VariableInplaceRenamer(@NotNull PsiNamedElement elementToRename, @NotNull Editor editor) {
    super(editor, elementToRename, elementToRename.getProject());
  }

  public VariableInplaceRenamer(@Nullable PsiNamedElement elementToRename, @NotNull Editor editor, @NotNull Project project,
                                @Nullable String initialName, @Nullable String oldName) {
    super(editor, elementToRename, project, initialName, oldName);
  }

  protected VariableInplaceRenamer createInplaceRenamerToRestart(PsiNamedElement variable, Editor editor, String initialName) {
    return new VariableInplaceRenamer(variable, editor, myProject, initialName, myOldName);
  }
}
