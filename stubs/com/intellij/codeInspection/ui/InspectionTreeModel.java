// Stand-in for the IDE platform's InspectionTreeModel: the nodes of the inspection results tree.
package com.intellij.codeInspection.ui;

import com.intellij.codeInspection.ex.InspectionToolWrapper;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class InspectionTreeModel {
  private final Map<Object, InspectionTreeNode> myCustomNodes = new LinkedHashMap<>();

  /** The node kept for the key under the parent, made by the supplier the first time. */
  @SuppressWarnings("unchecked")
  public synchronized <T extends InspectionTreeNode> @NotNull T createCustomNode(@NotNull InspectionToolWrapper<?, ?> key,
                                                                                @NotNull Supplier<? extends T> supplier,
                                                                                @NotNull InspectionTreeNode parent) {
    return (T)myCustomNodes.computeIfAbsent(java.util.List.of(key, parent), k -> supplier.get());
  }
}
