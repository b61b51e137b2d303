// Stand-in for the IDE platform's CodeStyleManager: this host has no formatter, so text keeps the layout it was written with.
package com.intellij.psi.codeStyle;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CodeStyleManager {
  private final Project myProject;

  protected CodeStyleManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull CodeStyleManager getInstance(@NotNull Project project) {
    return new CodeStyleManager(project);
  }

  public @NotNull Project getProject() { return myProject; }

  /** Would lay out a freshly added node; without a formatter the node stays as it was added. */
  public void reformatNewlyAddedElement(@NotNull ASTNode parent, @NotNull ASTNode addedElement) {
  }

  public @NotNull PsiElement reformat(@NotNull PsiElement element) {
    return element;
  }

  /** The white space that starts the line holding the offset. */
  public @Nullable String getLineIndent(@NotNull PsiFile file, int offset) {
    String text = file.getText();
    if (text == null) return null;
    int start = text.lastIndexOf('\n', Math.max(0, Math.min(offset, text.length()) - 1)) + 1;
    int end = start;
    while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
    return text.substring(start, end);
  }
}
