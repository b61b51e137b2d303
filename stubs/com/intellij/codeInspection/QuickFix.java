// Stand-in for the IDE platform's QuickFix: a fix for a reported problem.
package com.intellij.codeInspection;

import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface QuickFix<D extends CommonProblemDescriptor> extends com.intellij.codeInsight.intention.FileModifier {
  QuickFix<?>[] EMPTY_ARRAY = new QuickFix[0];

  /** The text shown for the fix; by default its family name. */
  default @IntentionName @NotNull String getName() { return getFamilyName(); }

  @IntentionFamilyName @NotNull String getFamilyName();

  /** Whether the fix may be applied to many problems at once, without an editor. */
  default boolean availableInBatchMode() { return true; }

  void applyFix(@NotNull Project project, @NotNull D descriptor);
}
