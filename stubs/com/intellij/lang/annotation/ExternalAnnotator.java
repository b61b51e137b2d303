// Stand-in for the IDE platform's ExternalAnnotator: collects information on a file, runs an outside tool on it, then reports the result.
package com.intellij.lang.annotation;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ExternalAnnotator<InitialInfoType, AnnotationResultType> {
  public @Nullable InitialInfoType collectInformation(@NotNull PsiFile file) { return null; }

  public @Nullable InitialInfoType collectInformation(@NotNull PsiFile file, @NotNull Editor editor, boolean hasErrors) {
    return collectInformation(file);
  }

  public @Nullable AnnotationResultType doAnnotate(InitialInfoType collectedInfo) { return null; }

  public void apply(@NotNull PsiFile file, AnnotationResultType annotationResult, @NotNull AnnotationHolder holder) {
  }

  public @Nullable String getPairedBatchInspectionShortName() { return null; }
}
