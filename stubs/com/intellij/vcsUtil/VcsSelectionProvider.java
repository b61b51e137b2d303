// Stand-in for the IDE platform's VcsSelectionProvider: finds the code range under the caret whose history can be shown.
package com.intellij.vcsUtil;

import com.intellij.openapi.actionSystem.DataContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VcsSelectionProvider {
  @Nullable VcsSelection getSelection(@NotNull DataContext context);
}
