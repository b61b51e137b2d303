// Stand-in for the IDE platform's LocalInspectionToolSession: one run of the local inspections over a file, with data they share.
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public class LocalInspectionToolSession extends UserDataHolderBase {
  private final PsiFile myFile;
  private final TextRange myPriorityRange;

  public LocalInspectionToolSession(@NotNull PsiFile file, @NotNull TextRange priorityRange) {
    myFile = file;
    myPriorityRange = priorityRange;
  }

  public @NotNull PsiFile getFile() { return myFile; }

  public @NotNull TextRange getPriorityRange() { return myPriorityRange; }
}
