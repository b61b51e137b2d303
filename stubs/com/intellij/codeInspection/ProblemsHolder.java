// Stand-in for the IDE platform's ProblemsHolder: collects the problems an inspection's visitor reports on a file.
package com.intellij.codeInspection;

import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ProblemsHolder {
  private final InspectionManager myManager;
  private final PsiFile myFile;
  private final boolean myOnTheFly;
  private final List<ProblemDescriptor> myProblems = new ArrayList<>();

  public ProblemsHolder(@NotNull InspectionManager manager, @NotNull PsiFile file, boolean onTheFly) {
    myManager = manager;
    myFile = file;
    myOnTheFly = onTheFly;
  }

  public void registerProblem(@NotNull PsiElement psiElement, @InspectionMessage @NotNull String descriptionTemplate, LocalQuickFix @Nullable ... fixes) {
    registerProblem(psiElement, descriptionTemplate, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, fixes);
  }

  public void registerProblem(@NotNull PsiElement psiElement, @InspectionMessage @NotNull String descriptionTemplate,
                              @NotNull ProblemHighlightType highlightType, LocalQuickFix @Nullable ... fixes) {
    registerProblem(myManager.createProblemDescriptor(psiElement, descriptionTemplate, myOnTheFly, fixes, highlightType));
  }

  public void registerProblem(@NotNull PsiElement psiElement, @InspectionMessage @NotNull String descriptionTemplate,
                              @NotNull ProblemHighlightType highlightType, @Nullable TextRange rangeInElement, LocalQuickFix @Nullable ... fixes) {
    registerProblem(myManager.createProblemDescriptor(psiElement, rangeInElement, descriptionTemplate, highlightType, myOnTheFly, fixes));
  }

  public void registerProblem(@NotNull PsiElement psiElement, @Nullable TextRange rangeInElement,
                              @InspectionMessage @NotNull String descriptionTemplate, LocalQuickFix @Nullable ... fixes) {
    registerProblem(psiElement, descriptionTemplate, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, rangeInElement, fixes);
  }

  public void registerProblem(@NotNull PsiReference reference, @InspectionMessage @NotNull String descriptionTemplate,
                              @NotNull ProblemHighlightType highlightType) {
    registerProblem(reference.getElement(), descriptionTemplate, highlightType, reference.getRangeInElement());
  }

  /** Reports a problem unless the holder's file is another one than the problem's (those are dropped as the platform does). */
  public void registerProblem(@NotNull ProblemDescriptor problemDescriptor) {
    PsiElement element = problemDescriptor.getPsiElement();
    if (element != null && element.getContainingFile() != null && myFile != null
        && !element.getContainingFile().getViewProvider().equals(myFile.getViewProvider())
        && element.getContainingFile() != myFile) {
      return;
    }
    myProblems.add(problemDescriptor);
  }

  public void registerPossibleProblem(@Nullable PsiElement element) { }

  public @NotNull List<ProblemDescriptor> getResults() { return myProblems; }

  public ProblemDescriptor @NotNull [] getResultsArray() { return myProblems.toArray(ProblemDescriptor.EMPTY_ARRAY); }

  public int getResultCount() { return myProblems.size(); }

  public boolean hasResults() { return !myProblems.isEmpty(); }

  public final @NotNull InspectionManager getManager() { return myManager; }

  public @NotNull PsiFile getFile() { return myFile; }

  public @NotNull Project getProject() { return myManager.getProject(); }

  public boolean isOnTheFly() { return myOnTheFly; }
}
