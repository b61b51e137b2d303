// Stand-in for the IDE platform's CallHierarchyBrowserBase: the call hierarchy view (callers and callees of a function).
package com.intellij.ide.hierarchy;

import com.intellij.ide.IdeBundle;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JPanel;

public abstract class CallHierarchyBrowserBase extends HierarchyBrowserBaseEx {
  protected CallHierarchyBrowserBase(@NotNull Project project, @NotNull PsiElement method) {
    super(project, method);
  }

  public static @NotNull String getCalleeType() { return IdeBundle.message("title.hierarchy.callees.of"); }

  public static @NotNull String getCallerType() { return IdeBundle.message("title.hierarchy.callers.of"); }

  @Override
  protected @Nullable JPanel createLegendPanel() {
    return null;
  }

  public static class BaseOnThisMethodAction extends BaseOnThisElementAction {
  }
}
