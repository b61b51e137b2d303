// Stand-in for the IDE platform's ReformatCodeProcessor: reformats a file, or a range of it, in a write command.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReformatCodeProcessor implements Runnable {
  private final Project myProject;
  private final PsiFile myFile;
  private final TextRange myRange;

  /** processChangedTextOnly is not followed: there is no change tracking here, so the whole range is reformatted. */
  public ReformatCodeProcessor(@NotNull Project project, @Nullable PsiFile file, @Nullable TextRange range, boolean processChangedTextOnly) {
    myProject = project;
    myFile = file;
    myRange = range;
  }

  @Override
  public void run() {
    if (myFile == null) return;
    WriteCommandAction.runWriteCommandAction(myProject, () -> {
      TextRange range = myRange != null ? myRange : myFile.getTextRange();
      CodeStyleManager.getInstance(myProject).reformatText(myFile, range.getStartOffset(), range.getEndOffset());
    });
  }
}
