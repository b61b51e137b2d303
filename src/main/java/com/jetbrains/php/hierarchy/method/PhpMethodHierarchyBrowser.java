/*
 * Method hierarchy browser for PHP that accepts only Method elements and builds a single tree,
 * registered under the platform's method-hierarchy type. Tree contents come from
 * PhpMethodHierarchyTreeStructure, nodes are sorted with the PHP hierarchy comparator, and the
 * legend explains the state icons that PhpMethodHierarchyNodeDescriptor draws.
 */
package com.jetbrains.php.hierarchy.method;

import com.intellij.ide.IdeBundle;
import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.ide.hierarchy.HierarchyTreeStructure;
import com.intellij.ide.hierarchy.MethodHierarchyBrowserBase;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.ui.PopupHandler;
import com.jetbrains.php.hierarchy.PhpHierarchyUtils;
import com.jetbrains.php.lang.psi.elements.Method;

import java.util.Comparator;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTree;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMethodHierarchyBrowser extends MethodHierarchyBrowserBase {

  private static final Logger LOG = Logger.getInstance(PhpMethodHierarchyBrowser.class);

  public PhpMethodHierarchyBrowser(Project project, PsiElement method) {
    super(project, method);
  }

  @Override
  protected void createTrees(@NotNull final Map<? super @Nls String, ? super JTree> trees) {
    final JTree tree = createTree(false);
    PopupHandler.installPopupMenu(tree, "MethodHierarchyPopupMenu", "MethodHierarchyViewPopup");
    final BaseOnThisMethodAction baseOnThisMethodAction = new BaseOnThisMethodAction();
    // The action that re-roots the view on the selected method reuses the shortcut of the
    // "MethodHierarchy" action, active only within this tree.
    baseOnThisMethodAction.registerCustomShortcutSet(ActionManager.getInstance().getAction("MethodHierarchy").getShortcutSet(), tree);
    // The tree is registered under getMethodType(), the only type name
    // createHierarchyTreeStructure accepts.
    trees.put(getMethodType(), tree);
  }

  @Override
  protected JPanel createLegendPanel() {
    // The three legend entries line up with the state icons MethodDefined, MethodNotDefined and
    // ShouldDefineMethod that the node descriptor chooses.
    return createStandardLegendPanel(IdeBundle.message("hierarchy.legend.method.is.defined.in.class"),
                                     IdeBundle.message("hierarchy.legend.method.defined.in.superclass"),
                                     IdeBundle.message("hierarchy.legend.method.should.be.defined"));
  }

  @Override
  protected @Nullable PsiElement getElementFromDescriptor(@NotNull HierarchyNodeDescriptor descriptor) {
    // A node resolves to the base method within its class, or to the class when no such method is
    // found; descriptors of any other type give null.
    if (descriptor instanceof PhpMethodHierarchyNodeDescriptor) {
      return ((PhpMethodHierarchyNodeDescriptor)descriptor).getTargetElement();
    }
    return null;
  }

  @Override
  protected boolean isApplicableElement(@NotNull final PsiElement psiElement) {
    return psiElement instanceof Method;
  }

  @Override
  protected @Nullable HierarchyTreeStructure createHierarchyTreeStructure(@NotNull final String typeName, @NotNull final PsiElement psiElement) {
    // Any other type name is logged as an error and produces no tree.
    if (!getMethodType().equals(typeName)) {
      LOG.error("unexpected type: " + typeName);
      return null;
    }
    // The cast relies on isApplicableElement admitting only Method elements.
    return new PhpMethodHierarchyTreeStructure(myProject, (Method)psiElement);
  }

  @Override
  protected Comparator<NodeDescriptor<?>> getComparator() {
    return PhpHierarchyUtils.getComparator(myProject);
  }
}
