// Stand-in for the IDE platform's LocalInspectionTool: an inspection that checks one file at a time through a PSI visitor.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class LocalInspectionTool extends InspectionProfileEntry {
  public static final LocalInspectionTool[] EMPTY_ARRAY = new LocalInspectionTool[0];

  /** The id that suppression comments and annotations name. */
  public @NonNls @NotNull String getID() { return getShortName(); }

  @Override
  public @NonNls @NotNull String getSuppressId() { return getID(); }

  /** Whether the inspection must see the whole file rather than changed parts of it. */
  public boolean runForWholeFile() { return false; }

  /** The visitor that the host runs over every element of the file; by default one that calls {@link #checkFile}. */
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PsiElementVisitor() {
      @Override
      public void visitFile(@NotNull PsiFile file) {
        ProblemDescriptor[] problems = checkFile(file, holder.getManager(), isOnTheFly);
        if (problems != null) {
          for (ProblemDescriptor problem : problems) holder.registerProblem(problem);
        }
      }
    };
  }

  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly, @NotNull LocalInspectionToolSession session) {
    return buildVisitor(holder, isOnTheFly);
  }

  public ProblemDescriptor @Nullable [] checkFile(@NotNull PsiFile file, @NotNull InspectionManager manager, boolean isOnTheFly) {
    return null;
  }

  public void inspectionStarted(@NotNull LocalInspectionToolSession session, boolean isOnTheFly) { }

  public void inspectionFinished(@NotNull LocalInspectionToolSession session, @NotNull ProblemsHolder problemsHolder) { }

  /** Runs the inspection over the whole file as a batch run does and returns what it reports. */
  public @NotNull List<ProblemDescriptor> processFile(@NotNull PsiFile file, @NotNull InspectionManager manager) {
    ProblemsHolder holder = new ProblemsHolder(manager, file, false);
    LocalInspectionToolSession session = new LocalInspectionToolSession(file, file.getTextRange());
    inspectionStarted(session, false);
    PsiElementVisitor visitor = buildVisitor(holder, false, session);
    List<PsiElement> elements = new ArrayList<>();
    collectElements(file, elements);
    for (PsiElement element : elements) {
      element.accept(visitor);
    }
    inspectionFinished(session, holder);
    return holder.getResults();
  }

  /** Every element of the tree below the root, children before their parent, the root last (the order the platform visits in). */
  private static void collectElements(@NotNull PsiElement root, @NotNull List<PsiElement> into) {
    for (PsiElement child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
      collectElements(child, into);
    }
    into.add(root);
  }
}
