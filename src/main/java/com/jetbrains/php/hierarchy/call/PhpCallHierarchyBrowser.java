/*
 * Call hierarchy browser for PHP functions and methods. It builds a callee tree and a caller tree,
 * and for each view type name it supplies a tree structure rooted at the selected Function, using
 * the scope chosen at that moment. Node order follows PhpHierarchyUtils.getComparator, and a
 * node's element is the enclosing element of its PHP descriptor.
 */
package com.jetbrains.php.hierarchy.call;

import com.intellij.ide.hierarchy.CallHierarchyBrowserBase;
import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.ide.hierarchy.HierarchyTreeStructure;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.ui.PopupHandler;
import com.jetbrains.php.hierarchy.PhpHierarchyUtils;
import com.jetbrains.php.lang.psi.elements.Function;

import java.util.Comparator;
import java.util.Map;

import javax.swing.JTree;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpCallHierarchyBrowser extends CallHierarchyBrowserBase{
  private static final Logger LOG = Logger.getInstance(PhpCallHierarchyBrowser.class);

  public PhpCallHierarchyBrowser(Project project, PsiElement method) {
    super(project, method);
  }

  @Override
  protected void createTrees(@NotNull Map<? super @Nls String, ? super JTree> trees) {
    // One action instance is shared by both trees; each tree gets the shortcut of the global
    // CallHierarchy action, so that shortcut re-roots the view from either tree.
    final BaseOnThisMethodAction baseOnThisMethodAction = new BaseOnThisMethodAction();

    JTree tree = createTree(false);
    PopupHandler.installPopupMenu(tree, "CallHierarchyPopupMenu", "CallHierarchyViewPopup");
    baseOnThisMethodAction.registerCustomShortcutSet(ActionManager.getInstance().getAction("CallHierarchy").getShortcutSet(), tree);
    // The view type name is the map key, and the same name comes back in
    // createHierarchyTreeStructure, so the keys must match getCalleeType and getCallerType.
    trees.put(getCalleeType(), tree);

    tree = createTree(false);
    PopupHandler.installPopupMenu(tree, "CallHierarchyPopupMenu", "CallHierarchyViewPopup");
    baseOnThisMethodAction.registerCustomShortcutSet(ActionManager.getInstance().getAction("CallHierarchy").getShortcutSet(), tree);
    trees.put(getCallerType(), tree);
  }

  @Override
  protected boolean isApplicableElement(@NotNull PsiElement element) {
    // Only Function elements are accepted, which is what makes the Function casts in
    // createHierarchyTreeStructure hold.
    return element instanceof Function;
  }

  @Override
  protected HierarchyTreeStructure createHierarchyTreeStructure(@NotNull String typeName, @NotNull PsiElement psiElement) {
    // The scope type is read when the structure is created, so each rebuild uses the scope
    // selected at that time.
    if (getCallerType().equals(typeName)) {
      return new PhpCallerMethodsTreeStructure(myProject, (Function) psiElement, getCurrentScopeType());
    }
    else if (getCalleeType().equals(typeName)) {
      return new PhpCalleeMethodsTreeStructure(myProject, (Function) psiElement, getCurrentScopeType());
    }
    else {
      // An unknown view name is logged as an error and yields no structure.
      LOG.error("unexpected type: " + typeName);
      return null;
    }
  }

  @Override
  protected PsiElement getElementFromDescriptor(@NotNull HierarchyNodeDescriptor descriptor) {
    // Any other descriptor type maps to no element.
    if (descriptor instanceof PhpCallHierarchyNodeDescriptor) {
      PhpCallHierarchyNodeDescriptor nodeDescriptor = (PhpCallHierarchyNodeDescriptor)descriptor;
      return nodeDescriptor.getEnclosingElement();
    }

    return null;
  }

  @Override
  protected Comparator<NodeDescriptor<?>> getComparator() {
    return PhpHierarchyUtils.getComparator(myProject);
  }
}
