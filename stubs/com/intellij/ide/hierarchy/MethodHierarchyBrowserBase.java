// Stand-in for the IDE platform's MethodHierarchyBrowserBase: the method hierarchy view (which classes define an overridden method).
package com.intellij.ide.hierarchy;

import com.intellij.icons.AllIcons;
import com.intellij.ide.IdeBundle;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class MethodHierarchyBrowserBase extends HierarchyBrowserBaseEx {
  protected MethodHierarchyBrowserBase(@NotNull Project project, @NotNull PsiElement method) {
    super(project, method);
  }

  public static @NotNull String getMethodType() { return IdeBundle.message("title.hierarchy.method"); }

  protected static @NotNull JPanel createStandardLegendPanel(@NotNull String methodDefinedText,
                                                             @NotNull String methodNotDefinedLegallyText,
                                                             @NotNull String methodShouldBeDefined) {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(new JLabel(methodDefinedText, AllIcons.Hierarchy.MethodDefined, JLabel.LEFT));
    panel.add(new JLabel(methodNotDefinedLegallyText, AllIcons.Hierarchy.MethodNotDefined, JLabel.LEFT));
    panel.add(new JLabel(methodShouldBeDefined, AllIcons.Hierarchy.ShouldDefineMethod, JLabel.LEFT));
    return panel;
  }

  public static class BaseOnThisMethodAction extends BaseOnThisElementAction {
  }
}
