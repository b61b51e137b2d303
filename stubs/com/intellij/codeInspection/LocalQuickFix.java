// Stand-in for the IDE platform's LocalQuickFix: a fix for a problem found by a local inspection.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.FileModifier;

public interface LocalQuickFix extends QuickFix<ProblemDescriptor>, FileModifier {
  LocalQuickFix[] EMPTY_ARRAY = new LocalQuickFix[0];

  /** What previewing the fix on the problem shows: by default the change of the file copy. */
  default @org.jetbrains.annotations.NotNull com.intellij.codeInsight.intention.preview.IntentionPreviewInfo generatePreview(
    @org.jetbrains.annotations.NotNull com.intellij.openapi.project.Project project,
    @org.jetbrains.annotations.NotNull ProblemDescriptor previewDescriptor) {
    // Gives DIFF without applying the fix, unlike the platform.
    return com.intellij.codeInsight.intention.preview.IntentionPreviewInfo.DIFF;
  }
}
