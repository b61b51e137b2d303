// Stand-in for the IDE platform's ProblemDescriptionsProcessor: receives the problems a global inspection finds per graph node.
package com.intellij.codeInspection;

import com.intellij.codeInspection.reference.RefEntity;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProblemDescriptionsProcessor {
  default CommonProblemDescriptor @Nullable [] getDescriptions(@NotNull RefEntity refEntity) { return null; }

  default void ignoreElement(@NotNull RefEntity refEntity) { }

  default void resolveProblem(@NotNull CommonProblemDescriptor descriptor) { }

  void addProblemElement(@Nullable RefEntity refEntity, CommonProblemDescriptor @NotNull ... commonProblemDescriptors);

  default RefEntity getElement(@NotNull CommonProblemDescriptor descriptor) { return null; }
}
