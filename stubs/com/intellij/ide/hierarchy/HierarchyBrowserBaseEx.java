// Stand-in for the IDE platform's HierarchyBrowserBaseEx: a hierarchy view with several kinds of tree (one per type name), built from tree structures.
package com.intellij.ide.hierarchy;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.ui.treeStructure.Tree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class HierarchyBrowserBaseEx implements HierarchyBrowser {
  public static final String SCOPE_PROJECT = "Production";
  public static final String SCOPE_ALL = "All";
  public static final String SCOPE_CLASS = "This Class";
  public static final String SCOPE_TEST = "Test";

  /** Depth to which {@link #dump} expands trees (hierarchies can be cyclic or very deep). */
  private static final int MAX_DUMP_DEPTH = 30;

  protected final @NotNull Project myProject;
  private final SmartPsiElementPointer<PsiElement> myElementPointer;
  private final Map<String, JTree> myTrees = new LinkedHashMap<>();
  private final Map<String, HierarchyTreeStructure> myStructures = new HashMap<>();
  private final JPanel myComponent = new JPanel(new BorderLayout());
  private String myCurrentViewType;
  private String myCurrentScopeType;

  protected HierarchyBrowserBaseEx(@NotNull Project project, @NotNull PsiElement element) {
    myProject = project;
    myElementPointer = SmartPointerManager.getInstance(project).createSmartPsiElementPointer(element);
    String scope = HierarchyBrowserManager.getInstance(project).getState().SCOPE;
    myCurrentScopeType = scope != null ? scope : SCOPE_ALL;
    Map<String, JTree> trees = new LinkedHashMap<>();
    createTrees(trees);
    myTrees.putAll(trees);
    JPanel legend = createLegendPanel();
    if (legend != null) myComponent.add(legend, BorderLayout.SOUTH);
  }

  protected abstract void createTrees(@NotNull Map<? super String, ? super JTree> trees);

  protected abstract @Nullable JPanel createLegendPanel();

  protected abstract boolean isApplicableElement(@NotNull PsiElement element);

  protected abstract @Nullable HierarchyTreeStructure createHierarchyTreeStructure(@NotNull String type, @NotNull PsiElement psiElement);

  protected abstract @Nullable Comparator<NodeDescriptor<?>> getComparator();

  protected abstract @Nullable PsiElement getElementFromDescriptor(@NotNull HierarchyNodeDescriptor descriptor);

  protected @NotNull JTree createTree(boolean dndAware) {
    // Ignores dndAware, unlike the platform, which then lets elements be dragged from the tree.
    return new Tree();
  }

  public @Nullable PsiElement getHierarchyBase() {
    return myElementPointer.getElement();
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myComponent;
  }

  public @Nullable String getCurrentViewType() {
    return myCurrentViewType;
  }

  public @NotNull String getCurrentScopeType() {
    return myCurrentScopeType;
  }

  public void setCurrentScopeType(@NotNull String scopeType) {
    myCurrentScopeType = scopeType;
    myStructures.clear();
    if (myCurrentViewType != null) changeView(myCurrentViewType);
  }

  /** Shows the tree of this kind: builds its structure and fills the tree model. */
  public void changeView(@NotNull String typeName) {
    myCurrentViewType = typeName;
    HierarchyTreeStructure structure = getStructure(typeName);
    JTree tree = myTrees.computeIfAbsent(typeName, t -> createTree(false));
    myComponent.removeAll();
    myComponent.add(new JScrollPane(tree), BorderLayout.CENTER);
    if (structure == null) {
      tree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode()));
      return;
    }
    Object root = structure.getRootElement();
    // Builds the whole tree at once, up to MAX_DUMP_DEPTH levels, unlike the platform, which loads
    // children as nodes expand.
    DefaultMutableTreeNode rootNode = toNode(structure, root, 0, new HashSet<>());
    tree.setModel(new DefaultTreeModel(rootNode));
  }

  private @Nullable HierarchyTreeStructure getStructure(@NotNull String typeName) {
    HierarchyTreeStructure structure = myStructures.get(typeName);
    if (structure == null) {
      PsiElement element = getHierarchyBase();
      if (element == null || !isApplicableElement(element)) return null;
      structure = createHierarchyTreeStructure(typeName, element);
      if (structure != null) myStructures.put(typeName, structure);
    }
    return structure;
  }

  private DefaultMutableTreeNode toNode(HierarchyTreeStructure structure, Object element, int depth, Set<Object> path) {
    if (element instanceof NodeDescriptor) ((NodeDescriptor<?>)element).update();
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(element);
    if (depth >= MAX_DUMP_DEPTH || !path.add(element)) return node;
    for (Object child : sortedChildren(structure, element)) {
      node.add(toNode(structure, child, depth + 1, path));
    }
    path.remove(element);
    return node;
  }

  private List<Object> sortedChildren(HierarchyTreeStructure structure, Object element) {
    List<Object> children = new ArrayList<>(Arrays.asList(structure.getChildElements(element)));
    for (Object child : children) {
      if (child instanceof NodeDescriptor) ((NodeDescriptor<?>)child).update();
    }
    Comparator<NodeDescriptor<?>> comparator = getComparator();
    if (comparator != null && children.stream().allMatch(c -> c instanceof NodeDescriptor)) {
      children.sort((a, b) -> comparator.compare((NodeDescriptor<?>)a, (NodeDescriptor<?>)b));
    }
    return children;
  }

  /** The tree of this kind as indented text, one node per line (for headless use). */
  public @NotNull String dump(@NotNull String typeName) {
    HierarchyTreeStructure structure = getStructure(typeName);
    if (structure == null) return "";
    StringBuilder sb = new StringBuilder();
    dump(structure, structure.getRootElement(), 0, sb, new HashSet<>());
    return sb.toString();
  }

  private void dump(HierarchyTreeStructure structure, Object element, int depth, StringBuilder sb, Set<Object> path) {
    if (element instanceof NodeDescriptor) ((NodeDescriptor<?>)element).update();
    sb.append("  ".repeat(depth));
    if (element instanceof HierarchyNodeDescriptor && ((HierarchyNodeDescriptor)element).isBase()) sb.append(HierarchyNodeDescriptor.BASE_MARKER);
    sb.append(element).append('\n');
    if (depth >= MAX_DUMP_DEPTH || !path.add(element)) return;
    for (Object child : sortedChildren(structure, element)) {
      dump(structure, child, depth + 1, sb, path);
    }
    path.remove(element);
  }

  /** The names of the kinds of tree this browser offers. */
  public @NotNull Set<String> getViewTypes() {
    return myTrees.keySet();
  }

  /** Re-bases the hierarchy on the element of the selected node. */
  public abstract static class BaseOnThisElementAction extends AnAction {
    /**
     * Empty here, so nothing is re-based, unlike the platform action.
     */
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
    }
  }
}
