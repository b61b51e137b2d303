// Stand-in for the IDE platform's StructureViewModel: the root of a file's structure tree and its sorters, filters and groupers.
package com.intellij.ide.structureView;

import com.intellij.ide.util.treeView.smartTree.Filter;
import com.intellij.ide.util.treeView.smartTree.Grouper;
import com.intellij.ide.util.treeView.smartTree.NodeProvider;
import com.intellij.ide.util.treeView.smartTree.Sorter;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;

public interface StructureViewModel {
  @NotNull StructureViewTreeElement getRoot();

  default Grouper @NotNull [] getGroupers() { return Grouper.EMPTY_ARRAY; }

  default Sorter @NotNull [] getSorters() { return Sorter.EMPTY_ARRAY; }

  default Filter @NotNull [] getFilters() { return Filter.EMPTY_ARRAY; }

  default @NotNull Collection<NodeProvider> getNodeProviders() { return Collections.emptyList(); }

  /** The element the caret is at; the structure view selects it. */
  default @Nullable Object getCurrentEditorElement() { return null; }

  default boolean shouldEnterElement(Object element) { return true; }

  default void dispose() {
  }

  interface ElementInfoProvider extends StructureViewModel {
    boolean isAlwaysShowsPlus(StructureViewTreeElement element);

    boolean isAlwaysLeaf(StructureViewTreeElement element);
  }

  interface ExpandInfoProvider {
    boolean isAutoExpand(@NotNull StructureViewTreeElement element);

    boolean isSmartExpand();
  }
}
