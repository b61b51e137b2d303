// Stand-in for the IDE platform's AbstractTreeBuilder: fills a Swing tree model from a tree structure, sorted, and finds nodes in it.
package com.intellij.ide.util.treeView;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

public class AbstractTreeBuilder implements Disposable {
  private final JTree myTree;
  private final DefaultTreeModel myModel;
  private final AbstractTreeStructure myStructure;
  private final Comparator<? super NodeDescriptor<?>> myComparator;

  public AbstractTreeBuilder(@NotNull JTree tree, @NotNull DefaultTreeModel model, @NotNull AbstractTreeStructure structure,
                             @Nullable Comparator<? super NodeDescriptor<?>> comparator) {
    myTree = tree;
    myModel = model;
    myStructure = structure;
    myComparator = comparator;
  }

  /** Builds the whole tree from the structure's root: each element's descriptor, updated, with its children sorted. */
  public void initRootNode() {
    Object root = myStructure.getRootElement();
    // Builds every node at once on the calling thread; the platform builder expands nodes lazily
    // and may build them in the background.
    myModel.setRoot(build(root, null));
  }

  private DefaultMutableTreeNode build(@NotNull Object element, @Nullable NodeDescriptor<?> parent) {
    NodeDescriptor<?> descriptor = myStructure.createDescriptor(element, parent);
    descriptor.update();
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(descriptor);
    List<NodeDescriptor<?>> children = new ArrayList<>();
    List<DefaultMutableTreeNode> childNodes = new ArrayList<>();
    for (Object child : myStructure.getChildElements(element)) {
      DefaultMutableTreeNode childNode = build(child, descriptor);
      childNodes.add(childNode);
      children.add((NodeDescriptor<?>)childNode.getUserObject());
    }
    if (myComparator != null) childNodes.sort((a, b) -> myComparator.compare((NodeDescriptor<?>)a.getUserObject(), (NodeDescriptor<?>)b.getUserObject()));
    for (DefaultMutableTreeNode childNode : childNodes) node.add(childNode);
    return node;
  }

  /** Visits the built nodes whose element is of the class, in tree order, until the visitor returns true. */
  public <T> void accept(@NotNull Class<T> nodeClass, @NotNull TreeVisitor<T> visitor) {
    for (DefaultMutableTreeNode node : nodes()) {
      Object element = ((NodeDescriptor<?>)node.getUserObject()).getElement();
      if (nodeClass.isInstance(element) && visitor.visit(nodeClass.cast(element))) return;
    }
  }

  /** Selects the node of an element equal to the given one and scrolls to it. */
  public void select(@NotNull Object element) {
    for (DefaultMutableTreeNode node : nodes()) {
      if (element.equals(((NodeDescriptor<?>)node.getUserObject()).getElement())) {
        TreePath path = new TreePath(node.getPath());
        myTree.setSelectionPath(path);
        myTree.scrollPathToVisible(path);
        return;
      }
    }
  }

  private List<DefaultMutableTreeNode> nodes() {
    List<DefaultMutableTreeNode> result = new ArrayList<>();
    Object root = myModel.getRoot();
    if (!(root instanceof DefaultMutableTreeNode) || !(((DefaultMutableTreeNode)root).getUserObject() instanceof NodeDescriptor)) return result;
    for (Enumeration<?> e = ((DefaultMutableTreeNode)root).preorderEnumeration(); e.hasMoreElements(); ) result.add((DefaultMutableTreeNode)e.nextElement());
    return result;
  }

  @Override
  public void dispose() {
    myModel.setRoot(new DefaultMutableTreeNode());
  }
}
