// Stand-in for the IDE platform's PostprocessReformattingAspect: formatting postponed during PSI changes (the stand-in formats nothing later, so there is nothing to run).
package com.intellij.psi.impl.source;

import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import org.jetbrains.annotations.NotNull;

public class PostprocessReformattingAspect {
  private static final PostprocessReformattingAspect INSTANCE = new PostprocessReformattingAspect();

  public static @NotNull PostprocessReformattingAspect getInstance(@NotNull Project project) { return INSTANCE; }

  public void doPostponedFormatting() { }

  public void doPostponedFormatting(@NotNull FileViewProvider viewProvider) { }

  public <T> T postponeFormattingInside(@NotNull com.intellij.openapi.util.Computable<T> computable) { return computable.compute(); }

  public void postponeFormattingInside(@NotNull Runnable runnable) { runnable.run(); }
}
