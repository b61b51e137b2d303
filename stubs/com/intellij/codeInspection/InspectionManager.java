// Stand-in for the IDE platform's InspectionManager: creates problem descriptors and inspection contexts for a project.
package com.intellij.codeInspection;

import com.intellij.codeInspection.ex.ProblemDescriptorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.WeakHashMap;

public class InspectionManager {
  private static final Map<Project, InspectionManager> ourManagers = new WeakHashMap<>();
  private final Project myProject;

  protected InspectionManager(@NotNull Project project) { myProject = project; }

  public static @NotNull InspectionManager getInstance(@NotNull Project project) {
    synchronized (ourManagers) {
      return ourManagers.computeIfAbsent(project, InspectionManager::new);
    }
  }

  public @NotNull Project getProject() { return myProject; }

  public @NotNull CommonProblemDescriptor createProblemDescriptor(@NotNull String descriptionTemplate, QuickFix<?> @Nullable ... fixes) {
    QuickFix<?>[] copy = fixes == null ? QuickFix.EMPTY_ARRAY : fixes.clone();
    return new CommonProblemDescriptor() {
      @Override
      public @NotNull String getDescriptionTemplate() { return descriptionTemplate; }

      @Override
      public QuickFix @Nullable [] getFixes() { return copy; }

      @Override
      public String toString() { return descriptionTemplate; }
    };
  }

  public @NotNull ProblemDescriptor createProblemDescriptor(@NotNull PsiElement psiElement, @NotNull String descriptionTemplate,
                                                            @Nullable LocalQuickFix fix, @NotNull ProblemHighlightType highlightType,
                                                            boolean onTheFly) {
    return createProblemDescriptor(psiElement, descriptionTemplate, onTheFly, fix == null ? null : new LocalQuickFix[]{fix}, highlightType);
  }

  public @NotNull ProblemDescriptor createProblemDescriptor(@NotNull PsiElement psiElement, @NotNull String descriptionTemplate,
                                                            boolean onTheFly, LocalQuickFix @Nullable [] fixes,
                                                            @NotNull ProblemHighlightType highlightType) {
    return new ProblemDescriptorImpl(psiElement, psiElement, descriptionTemplate, fixes, highlightType, false, null, onTheFly);
  }

  public @NotNull ProblemDescriptor createProblemDescriptor(@NotNull PsiElement psiElement, @NotNull String descriptionTemplate,
                                                            LocalQuickFix @Nullable [] fixes, @NotNull ProblemHighlightType highlightType,
                                                            boolean onTheFly, boolean isAfterEndOfLine) {
    return new ProblemDescriptorImpl(psiElement, psiElement, descriptionTemplate, fixes, highlightType, isAfterEndOfLine, null, onTheFly);
  }

  public @NotNull ProblemDescriptor createProblemDescriptor(@NotNull PsiElement startElement, @NotNull PsiElement endElement,
                                                            @NotNull String descriptionTemplate, @NotNull ProblemHighlightType highlightType,
                                                            boolean onTheFly, LocalQuickFix @Nullable ... fixes) {
    return new ProblemDescriptorImpl(startElement, endElement, descriptionTemplate, fixes, highlightType, false, null, onTheFly);
  }

  public @NotNull ProblemDescriptor createProblemDescriptor(@NotNull PsiElement psiElement, @Nullable TextRange rangeInElement,
                                                            @NotNull String descriptionTemplate, @NotNull ProblemHighlightType highlightType,
                                                            boolean onTheFly, LocalQuickFix @Nullable ... fixes) {
    return new ProblemDescriptorImpl(psiElement, psiElement, descriptionTemplate, fixes, highlightType, false, rangeInElement, onTheFly);
  }

  public @NotNull ProblemDescriptor createProblemDescriptor(@NotNull PsiElement psiElement, @NotNull String descriptionTemplate,
                                                            boolean showTooltip, @NotNull ProblemHighlightType highlightType,
                                                            boolean onTheFly, LocalQuickFix @Nullable ... fixes) {
    return new ProblemDescriptorImpl(psiElement, psiElement, descriptionTemplate, fixes, highlightType, false, null, showTooltip, onTheFly);
  }
}
