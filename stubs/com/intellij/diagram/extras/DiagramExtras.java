// Stand-in for the diagram plug-in's DiagramExtras: a provider's additions (element providers, drag and drop, add action).
package com.intellij.diagram.extras;

import com.intellij.diagram.DiagramElementsProvider;
import com.intellij.diagram.extras.providers.DiagramDnDProvider;
import com.intellij.openapi.actionSystem.AnAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DiagramExtras<T> {
  public DiagramElementsProvider @NotNull [] getElementsProviders() { return new DiagramElementsProvider[0]; }

  public @Nullable DiagramDnDProvider<T> getDnDProvider() { return null; }

  public @Nullable AnAction getAddElementHandler() { return null; }

  public boolean isExpandCollapseActionsImplemented() { return false; }
}
