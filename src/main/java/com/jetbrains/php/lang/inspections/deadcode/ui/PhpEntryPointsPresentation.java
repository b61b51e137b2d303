/*
 * Lists dead-code entry points in the inspection results view, reusing the unused-declaration
 * presentation but reporting itself as a dummy. Its filter counts each entry element as one
 * problem, so the tree shows entries rather than unused symbols. Entry elements are never skipped.
 * Every selection gets the same single quick fix, which removes user-defined (permanent) entries
 * through the entry points manager obtained from the context's reference manager.
 */
package com.jetbrains.php.lang.inspections.deadcode.ui;

import com.intellij.analysis.AnalysisBundle;
import com.intellij.codeInspection.ex.EntryPointsManager;
import com.intellij.codeInspection.ex.GlobalInspectionContextImpl;
import com.intellij.codeInspection.ex.InspectionRVContentProvider;
import com.intellij.codeInspection.ex.InspectionToolWrapper;
import com.intellij.codeInspection.ex.QuickFixAction;
import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.codeInspection.ui.InspectionResultsView;
import com.intellij.codeInspection.ui.InspectionTree;
import com.intellij.codeInspection.ui.InspectionTreeNode;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.NotNullLazyValue;
import com.jetbrains.php.lang.inspections.deadcode.PhpUnusedDeclarationPresentation;
import com.jetbrains.php.lang.inspections.deadcode.filters.PhpCommonRefFilter;
import com.jetbrains.php.lang.inspections.reference.PhpRefManager;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefElement;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefParameter;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public final class PhpEntryPointsPresentation extends PhpUnusedDeclarationPresentation {
  /**
   * The fix array is built once, on first request, and shared by every selection.
   */
  private final @NotNull NotNullLazyValue<QuickFixAction[]> myQuickFixActions = NotNullLazyValue.lazy(() -> new QuickFixAction[]{new RemoveEntryPoints(getToolWrapper())});

  public PhpEntryPointsPresentation(@NotNull InspectionToolWrapper toolWrapper, @NotNull GlobalInspectionContextImpl context) {
    super(toolWrapper, context);
  }

  @Override
  public boolean isDummy() {
    return true;
  }

  @Override
  protected boolean skipEntryPoints(PhpRefElement element) {
    // Entry points are exactly what this view lists, so none are skipped.
    return false;
  }

  @Override
  public @NotNull PhpCommonRefFilter getFilter() {
    return new PhpCommonRefFilter() {

      @Override
      public int getElementProblemCount(@NotNull PhpRefElement refElement) {
        // parameters count only when they are promoted to fields
        if (refElement instanceof PhpRefParameter && !((PhpRefParameter)refElement).isPromotedField())
          return 0;
        // A promoted constructor parameter marked as an entry counts 1. A plain parameter counts 0
        // even when marked, and a non-entry element counts 0.
        return refElement.isEntry() ? 1 : 0;
      }
    };
  }

  @Override
  public QuickFixAction @NotNull [] getQuickFixes(RefEntity @NotNull ... refElements) {
    // The selection is ignored; the same single-action array is always returned.
    return myQuickFixActions.getValue();
  }

  /**
   * Left empty so the tool's tree node is kept as is.
   */
  @Override
  public void patchToolNode(@NotNull InspectionTreeNode node,
                            @NotNull InspectionRVContentProvider provider,
                            boolean showStructure,
                            boolean groupByStructure) {
  }

  @NlsActions.ActionText
  public static String getRemoveEntryPointQuickFix() {
    return AnalysisBundle.message("inspection.dead.code.remove.user.defined.entry.point.quickfix");
  }

  @Override
  public @NotNull HighlightSeverity getSeverity(@NotNull RefElement element) {
    // Entries are informational rather than warnings, whatever the element.
    return HighlightSeverity.INFORMATION;
  }

  private class RemoveEntryPoints extends QuickFixAction {
    RemoveEntryPoints(@NotNull InspectionToolWrapper toolWrapper) {
      super(getRemoveEntryPointQuickFix(), null, null, toolWrapper);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      // The base update runs first; the code below can only enable the action when something is
      // selected, and disable it when no selected entry is permanent.
      super.update(e);
      InspectionResultsView view = getInvoker(e);
      if (view == null) {
        return;
      }

      RefEntity[] refElements = InspectionTree.getSelectedRefElements(e);
      if (refElements.length != 0) {
        e.getPresentation().setEnabledAndVisible(true);
      }

      // Example: two selected entries, neither permanent, make noneMatch true, so the action stays
      // visible but disabled. If one of them is permanent, it stays enabled.
      if (e.getPresentation().isEnabled()) {
        boolean selectionWithoutPermanent = StreamEx.of(refElements)
          .select(PhpRefElement.class)
          .filter(RefElement::isEntry)
          .noneMatch(RefElement::isPermanentEntry);
        if (selectionWithoutPermanent) {
          e.getPresentation().setEnabled(false);
        }
      }
    }

    @Override
    protected boolean applyFix(RefEntity @NotNull [] refElements) {
      EntryPointsManager manager = PhpRefManager.getEntryPointsManager(PhpEntryPointsPresentation.this.getContext().getRefManager());
      // Only selected PHP elements that are both entries and permanent are removed; entries that
      // are not permanent and all other entities are left untouched.
      StreamEx.of(refElements).select(PhpRefElement.class)
        .filter(RefElement::isEntry).filter(RefElement::isPermanentEntry)
        .forEach(manager::removeEntryPoint);
      return true;
    }
  }
}
