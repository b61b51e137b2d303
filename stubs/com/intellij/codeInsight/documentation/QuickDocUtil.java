// Stand-in for the IDE platform's QuickDocUtil: finds the quick documentation component shown in a project.
package com.intellij.codeInsight.documentation;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.WeakHashMap;

public final class QuickDocUtil {
  private static final Map<Project, DocumentationComponent> ACTIVE = new WeakHashMap<>();

  private QuickDocUtil() { }

  /** The documentation component shown in the project, or null when none is shown. */
  public static synchronized @Nullable DocumentationComponent getActiveDocComponent(@NotNull Project project) {
    return ACTIVE.get(project);
  }

  /** Records the component the project shows its quick documentation in (null when it is closed). */
  public static synchronized void setActiveDocComponent(@NotNull Project project, @Nullable DocumentationComponent component) {
    if (component == null) ACTIVE.remove(project); else ACTIVE.put(project, component);
  }
}
