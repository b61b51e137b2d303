// Stand-in for the IDE platform's CommonProblemDescriptor: a problem's description and its fixes.
package com.intellij.codeInspection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommonProblemDescriptor {
  CommonProblemDescriptor[] EMPTY_ARRAY = new CommonProblemDescriptor[0];

  @NotNull String getDescriptionTemplate();

  QuickFix @Nullable [] getFixes();
}
