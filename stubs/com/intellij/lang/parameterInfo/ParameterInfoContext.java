// Stand-in for the IDE platform's ParameterInfoContext: where parameter info is shown (file, editor, offset).
package com.intellij.lang.parameterInfo;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface ParameterInfoContext {
  Project getProject();

  PsiFile getFile();

  int getOffset();

  @NotNull Editor getEditor();

  default boolean isSingleParameterInfo() {
    return false;
  }
}
