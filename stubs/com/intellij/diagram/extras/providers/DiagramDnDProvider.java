// Stand-in for the diagram plug-in's DiagramDnDProvider: what may be dropped onto a diagram and what it becomes.
package com.intellij.diagram.extras.providers;

import com.intellij.openapi.project.Project;

public interface DiagramDnDProvider<T> {
  boolean isAcceptedForDnD(Object o, Project project);

  T[] wrapToModelObject(Object o, Project project);
}
