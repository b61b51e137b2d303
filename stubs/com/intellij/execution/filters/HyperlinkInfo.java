// Stand-in for the IDE platform's HyperlinkInfo: what a link in console text leads to.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface HyperlinkInfo {
  void navigate(@NotNull Project project);

  /** Whether next/previous occurrence navigation in the console stops at this link. */
  default boolean includeInOccurenceNavigation() { return true; }
}
