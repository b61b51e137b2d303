/*
 * Plugs PHP classes into the platform's type hierarchy browser. It accepts only PhpClass elements,
 * maps each view name to one of three tree structures, and maps descriptors back to classes. Nodes
 * are ordered with the shared PHP hierarchy comparator.
 */
package com.jetbrains.php.hierarchy.type;

import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.ide.hierarchy.HierarchyTreeStructure;
import com.intellij.ide.hierarchy.TypeHierarchyBrowserBase;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.hierarchy.PhpHierarchyUtils;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.Comparator;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTree;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

class PhpTypeHierarchyBrowser extends TypeHierarchyBrowserBase {
  private static final Logger LOG = Logger.getInstance(PhpTypeHierarchyBrowser.class);

  PhpTypeHierarchyBrowser(final Project project, final PsiElement element) {
    super(project, element);
  }

  /**
   * Any element that is not a PhpClass counts as not an interface.
   */
  protected boolean isInterface(@NotNull final PsiElement psiElement) {
    return psiElement instanceof PhpClass && ((PhpClass)psiElement).isInterface();
  }

  protected void createTrees(@NotNull final Map<? super @Nls String, ? super JTree> trees) {
    // Builds the trees with the shared actions and the popup menu group registered under this id.
    createTreeAndSetupCommonActions(trees, "TypeHierarchyPopupMenu");
  }

  protected JPanel createLegendPanel() {
    return null;
  }

  protected boolean canBeDeleted(final PsiElement psiElement) {
    return psiElement instanceof PhpClass;
  }

  /**
   * Returns the class's short name from getName, and an empty string for anything else.
   */
  protected String getQualifiedName(final PsiElement psiElement) {
    if (psiElement instanceof PhpClass) {
      return ((PhpClass)psiElement).getName();
    }
    return "";
  }

  /**
   * Descriptors of other types map to null.
   */
  protected PsiElement getElementFromDescriptor(@NotNull final HierarchyNodeDescriptor descriptor) {
    if (!(descriptor instanceof PhpTypeHierarchyNodeDescriptor)) {
      return null;
    }
    return ((PhpTypeHierarchyNodeDescriptor)descriptor).getPhpClass();
  }

  protected boolean isApplicableElement(@NotNull final PsiElement element) {
    return element instanceof PhpClass;
  }

  @Override
  protected HierarchyTreeStructure createHierarchyTreeStructure(@NotNull final String typeName,
                                                                @NotNull final PsiElement element) {
    // Picks the tree by comparing the requested view name with the three names from the base
    // class, and each branch casts the element to PhpClass. An unknown name is logged as an error
    // and yields null.
    if (getSupertypesHierarchyType().equals(typeName)) {
      return new PhpSupertypesHierarchyTreeStructure(myProject, (PhpClass)element);
    }
    else if (getSubtypesHierarchyType().equals(typeName)) {
      return new PhpSubtypesHierarchyTreeStructure(myProject, (PhpClass)element);
    }
    else if (getTypeHierarchyType().equals(typeName)) {
      return new PhpTypeHierarchyTreeStructure(myProject, (PhpClass)element);
    }
    LOG.error("unexpected type: " + typeName);
    return null;
  }

  @Override
  protected Comparator<NodeDescriptor<?>> getComparator() {
    // The order of sibling nodes comes from PhpHierarchyUtils for this project.
    return PhpHierarchyUtils.getComparator(myProject);
  }
}
