// Stand-in for the IDE platform's TypeHierarchyBrowserBase: the class hierarchy view (class, supertypes, subtypes).
package com.intellij.ide.hierarchy;

import com.intellij.ide.IdeBundle;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import javax.swing.JTree;
import java.util.Map;

public abstract class TypeHierarchyBrowserBase extends HierarchyBrowserBaseEx {
  protected TypeHierarchyBrowserBase(@NotNull Project project, @NotNull PsiElement element) {
    super(project, element);
  }

  public static @NotNull String getTypeHierarchyType() { return IdeBundle.message("title.hierarchy.class"); }

  public static @NotNull String getSupertypesHierarchyType() { return IdeBundle.message("title.hierarchy.supertypes"); }

  public static @NotNull String getSubtypesHierarchyType() { return IdeBundle.message("title.hierarchy.subtypes"); }

  protected abstract boolean isInterface(@NotNull PsiElement psiElement);

  protected abstract boolean canBeDeleted(PsiElement psiElement);

  protected abstract String getQualifiedName(PsiElement psiElement);

  public final boolean isInterface() {
    PsiElement element = getHierarchyBase();
    return element != null && isInterface(element);
  }

  /** Makes the three trees of a type hierarchy. */
  protected void createTreeAndSetupCommonActions(@NotNull Map<? super String, ? super JTree> trees, String groupId) {
    // Ignores groupId, unlike the platform, which installs that action group as each tree's popup
    // menu.
    trees.put(getTypeHierarchyType(), createTree(true));
    trees.put(getSupertypesHierarchyType(), createTree(true));
    trees.put(getSubtypesHierarchyType(), createTree(true));
  }

  public static class BaseOnThisTypeAction extends BaseOnThisElementAction {
  }
}
