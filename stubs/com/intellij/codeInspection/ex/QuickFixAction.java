// Stand-in for the IDE platform's QuickFixAction: an action of the inspection results view that fixes the selected graph elements.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.codeInspection.ui.InspectionResultsView;
import com.intellij.codeInspection.ui.InspectionTree;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.KeyStroke;

public class QuickFixAction extends AnAction {
  public static final QuickFixAction[] EMPTY = new QuickFixAction[0];

  protected final InspectionToolWrapper<?, ?> myToolWrapper;
  private final KeyStroke myKeyStroke;

  protected QuickFixAction(@NotNull String text, @Nullable Icon icon, @Nullable KeyStroke keyStroke, @NotNull InspectionToolWrapper<?, ?> toolWrapper) {
    super(text, null, icon);
    myToolWrapper = toolWrapper;
    myKeyStroke = keyStroke;
  }

  public @Nullable KeyStroke getKeyStroke() { return myKeyStroke; }

  /** The results view the action is invoked from, or null. */
  public static @Nullable InspectionResultsView getInvoker(@NotNull AnActionEvent e) {
    return e.getData(InspectionResultsView.DATA_KEY);
  }

  /** Enabled where a results view with a selection invokes it. */
  @Override
  public void update(@NotNull AnActionEvent e) {
    boolean enabled = getInvoker(e) != null && InspectionTree.getSelectedRefElements(e).length > 0;
    e.getPresentation().setEnabledAndVisible(enabled);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    RefEntity[] selected = InspectionTree.getSelectedRefElements(e);
    if (selected.length > 0) applyFix(selected);
  }

  /** Removes the elements (and what they own) from their reference graph once they were fixed. */
  protected static void removeElements(RefEntity @NotNull [] refElements, @NotNull com.intellij.openapi.project.Project project,
                                       @NotNull InspectionToolWrapper<?, ?> toolWrapper) {
    java.util.List<com.intellij.codeInspection.reference.RefElement> deleted = new java.util.ArrayList<>();
    for (RefEntity refElement : refElements) {
      if (refElement instanceof com.intellij.codeInspection.reference.RefElement element && !deleted.contains(element)) {
        element.getRefManager().removeRefElement(element, deleted);
      }
    }
  }

  /** Fixes the elements; false when nothing could be done (an element is gone). */
  protected boolean applyFix(RefEntity @NotNull [] refElements) {
    for (RefEntity refElement : refElements) {
      if (!refElement.isValid()) return false;
    }
    return true;
  }
}
