// Stand-in for the IDE platform's AnnotationHolder: where an annotator starts the annotations it reports.
package com.intellij.lang.annotation;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public interface AnnotationHolder {
  @NotNull AnnotationBuilder newAnnotation(@NotNull HighlightSeverity severity, @NotNull @Nls String message);

  @NotNull AnnotationBuilder newSilentAnnotation(@NotNull HighlightSeverity severity);

  @NotNull AnnotationSession getCurrentAnnotationSession();

  boolean isBatchMode();
}
