// Stand-in for the IDE platform's GlobalInspectionContext: one run of global inspections over a scope.
package com.intellij.codeInspection;

import com.intellij.codeInspection.ex.StdJobDescriptors;
import com.intellij.codeInspection.reference.RefManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;

public interface GlobalInspectionContext extends UserDataHolder {
  @NotNull RefManager getRefManager();

  @NotNull Project getProject();

  @NotNull StdJobDescriptors getStdJobDescriptors();

  <T> T getExtension(@NotNull Key<T> key);

  boolean isSuppressed(@NotNull com.intellij.codeInspection.reference.RefEntity entity, @NotNull String inspectionToolId);

  void incrementJobDoneAmount(@NotNull com.intellij.codeInspection.ex.JobDescriptor job, @NotNull String message);
}
