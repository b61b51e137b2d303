// Stand-in for the IDE platform's InspectionToolPresentation: how one inspection's results of a global run are kept and shown.
package com.intellij.codeInspection.ui;

import com.intellij.codeInspection.CommonProblemDescriptor;
import com.intellij.codeInspection.QuickFix;
import com.intellij.codeInspection.ex.GlobalInspectionContextImpl;
import com.intellij.codeInspection.ex.InspectionRVContentProvider;
import com.intellij.codeInspection.ex.InspectionToolWrapper;
import com.intellij.codeInspection.ex.QuickFixAction;
import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.lang.annotation.HighlightSeverity;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

public interface InspectionToolPresentation {
  @NotNull InspectionToolWrapper<?, ?> getToolWrapper();

  @NotNull GlobalInspectionContextImpl getContext();

  /** Recomputes the results from the run's reference graph. */
  void updateContent();

  @NotNull Map<RefEntity, CommonProblemDescriptor[]> getProblemElements();

  void addProblemElement(@Nullable RefEntity refElement, CommonProblemDescriptor @NotNull ... descriptions);

  void ignoreElement(@NotNull RefEntity refEntity);

  boolean isExcluded(@NotNull RefEntity entity);

  void exclude(@NotNull RefEntity entity);

  boolean isProblemResolved(@Nullable RefEntity entity);

  QuickFixAction @NotNull [] getQuickFixes(RefEntity @NotNull ... refElements);

  @Nullable QuickFix<?> findQuickFixes(@NotNull CommonProblemDescriptor descriptor, RefEntity entity, String hint);

  @Nullable HighlightSeverity getSeverity(@NotNull RefElement element);

  @NotNull RefElementNode createRefNode(@Nullable RefEntity entity, @NotNull InspectionTreeModel model, @NotNull InspectionTreeNode parent);

  void patchToolNode(@NotNull InspectionTreeNode node, @NotNull InspectionRVContentProvider provider, boolean showStructure, boolean groupByStructure);

  void exportResults(@NotNull Consumer<? super Element> resultConsumer, @NotNull RefEntity refEntity,
                     @NotNull Predicate<? super CommonProblemDescriptor> excludedDescriptions);

  default boolean isDummy() { return false; }

  default boolean showProblemCount() { return true; }

  void cleanup();
}
