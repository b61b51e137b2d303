// Stand-in for the IDE platform's CompletionLocation: where the items being weighed are completed.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.project.Project;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;

public class CompletionLocation {
  private final CompletionParameters myParameters;
  private final ProcessingContext myContext = new ProcessingContext();

  public CompletionLocation(@NotNull CompletionParameters parameters) {
    myParameters = parameters;
  }

  public @NotNull CompletionParameters getCompletionParameters() { return myParameters; }

  public @NotNull CompletionType getCompletionType() { return myParameters.getCompletionType(); }

  public @NotNull Project getProject() { return myParameters.getPosition().getProject(); }

  public @NotNull ProcessingContext getProcessingContext() { return myContext; }
}
