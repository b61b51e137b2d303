// Stand-in for the diagram plug-in's AbstractDiagramElementManager: which elements become nodes, their items and names.
package com.intellij.diagram;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.ui.SimpleColoredText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public abstract class AbstractDiagramElementManager<T> {
  private DiagramProvider<T> myProvider;

  public void setUmlProvider(@NotNull DiagramProvider<T> provider) { myProvider = provider; }

  public DiagramProvider<T> getUmlProvider() { return myProvider; }

  public abstract boolean isAcceptableAsNode(@Nullable Object element);

  public abstract @Nullable T findInDataContext(@NotNull DataContext context);

  public abstract @NotNull Collection<T> findElementsInDataContext(@NotNull DataContext context);

  public abstract Object @NotNull [] getNodeItems(T nodeElement);

  public abstract boolean canCollapse(T element);

  public abstract boolean isContainerFor(T parent, T child);

  public abstract @Nullable String getElementTitle(T element);

  public abstract @Nullable SimpleColoredText getItemName(@Nullable T nodeElement, @Nullable Object nodeItem, @NotNull DiagramBuilder builder);

  public abstract @Nullable SimpleColoredText getItemType(@Nullable Object element);

  public abstract @Nullable String getNodeTooltip(T element);

  /** The diagram editor's title: the element's title. */
  public @Nullable String getEditorTitle(T element, @NotNull Collection<T> additionalElements) { return getElementTitle(element); }
}
