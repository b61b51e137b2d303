// Stand-in for the IDE platform's InspectionToolResultExporter: the severity a global run's result is reported at.
package com.intellij.codeInspection;

import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.codeInspection.ui.InspectionToolPresentation;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InspectionToolResultExporter {
  private InspectionToolResultExporter() { }

  /** The severity the presentation gives the element, else a warning. */
  public static @NotNull HighlightSeverity getSeverity(@Nullable RefEntity entity, @Nullable PsiElement psiElement,
                                                       @NotNull InspectionToolPresentation presentation) {
    HighlightSeverity severity = entity instanceof RefElement ? presentation.getSeverity((RefElement)entity) : null;
    return severity != null ? severity : HighlightSeverity.WARNING;
  }
}
