// Stand-in for the IDE platform's MasterDetailsComponent: a settings page with a tree of named objects and the form of the selected one.
package com.intellij.openapi.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public abstract class MasterDetailsComponent implements Configurable {
  protected MyNode myRoot = new MyNode(null);
  protected JTree myTree = new JTree(new DefaultTreeModel(myRoot));
  protected JComponent myWholePanel;
  protected boolean myToReInitWholePanel = true;
  private boolean myShowIcons;
  private final JPanel myDetails = new JPanel(new BorderLayout());

  protected MasterDetailsComponent() {
    myTree.setRootVisible(false);
    myTree.addTreeSelectionListener(e -> updateSelection());
  }

  public void setShowIcons(boolean showIcons) {
    // Only stored; the tree in this stub draws no icons either way, unlike the platform's.
    myShowIcons = showIcons;
  }

  protected void initTree() {
    // Only hides the root handles here; the platform's version also sets up how the tree draws and
    // searches its nodes.
    myTree.setShowsRootHandles(false);
  }

  protected void reInitWholePanelIfNeeded() {
    if (!myToReInitWholePanel) return;
    JPanel master = new JPanel(new BorderLayout());
    master.add(new JScrollPane(myTree), BorderLayout.CENTER);
    ArrayList<AnAction> actions = createActions(false);
    if (actions != null) {
      com.intellij.openapi.actionSystem.ActionToolbar toolbar = com.intellij.openapi.actionSystem.ActionManager.getInstance()
        .createActionToolbar("MasterDetails", new com.intellij.openapi.actionSystem.DefaultActionGroup(actions), true);
      myTree.addTreeSelectionListener(e -> toolbar.updateActionsImmediately());
      master.add(toolbar.getComponent(), BorderLayout.NORTH);
    }
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, master, myDetails);
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(split, BorderLayout.CENTER);
    myWholePanel = panel;
    myToReInitWholePanel = false;
  }

  @Override
  public JComponent createComponent() {
    reInitWholePanelIfNeeded();
    return myWholePanel;
  }

  /** The toolbar actions of the tree, or null for none. */
  protected @Nullable ArrayList<AnAction> createActions(boolean fromPopup) {
    return null;
  }

  /** The order of the nodes under one parent, or null to keep the order they were added in. */
  protected @Nullable Comparator<MyNode> getNodeComparator() {
    return null;
  }

  protected void clearChildren() {
    myRoot.removeAllChildren();
    ((DefaultTreeModel)myTree.getModel()).reload();
  }

  protected void addNode(@NotNull MyNode node, @NotNull MyNode parent) {
    parent.add(node);
    Comparator<MyNode> comparator = getNodeComparator();
    if (comparator != null) {
      List<MyNode> children = new ArrayList<>();
      for (int i = 0; i < parent.getChildCount(); i++) children.add((MyNode)parent.getChildAt(i));
      children.sort(comparator);
      parent.removeAllChildren();
      for (MyNode child : children) parent.add(child);
    }
    ((DefaultTreeModel)myTree.getModel()).reload(parent);
  }

  protected void removeNodes(@NotNull List<MyNode> nodes) {
    for (MyNode node : nodes) {
      // Nothing records the deletion here, so isModified stays false after a delete, unlike the
      // platform's page, which counts deleted items as a change.
      node.removeFromParent();
    }
    ((DefaultTreeModel)myTree.getModel()).reload();
  }

  protected @Nullable MyNode getSelectedNode() {
    TreePath path = myTree.getSelectionPath();
    return path != null && path.getLastPathComponent() instanceof MyNode ? (MyNode)path.getLastPathComponent() : null;
  }

  protected @Nullable Object getSelectedObject() {
    MyNode node = getSelectedNode();
    return node != null && node.getConfigurable() != null ? node.getConfigurable().getEditableObject() : null;
  }

  protected @NotNull List<MyNode> getChildren() {
    List<MyNode> result = new ArrayList<>();
    for (int i = 0; i < myRoot.getChildCount(); i++) result.add((MyNode)myRoot.getChildAt(i));
    return result;
  }

  /** Selects the node whose configurable edits the given object. */
  public void selectNodeInTree(Object editableObject) {
    // Only the root's direct children are searched, so objects in nested nodes are never selected
    // here; the platform's version searches the whole tree.
    for (MyNode node : getChildren()) {
      if (node.getConfigurable() != null && node.getConfigurable().getEditableObject() == editableObject) {
        myTree.setSelectionPath(new TreePath(node.getPath()));
        return;
      }
    }
  }

  protected void updateSelection() {
    myDetails.removeAll();
    MyNode node = getSelectedNode();
    if (node != null && node.getConfigurable() != null) {
      JComponent component = node.getConfigurable().createComponent();
      if (component != null) myDetails.add(component, BorderLayout.CENTER);
    }
    myDetails.revalidate();
  }

  /** A condition on the selected objects that holds when it holds for each of them. */
  protected @NotNull Predicate<Object[]> forAll(@NotNull Predicate<Object> condition) {
    return objects -> {
      for (Object o : objects) {
        if (!condition.test(o)) return false;
      }
      return true;
    };
  }

  @Override
  public boolean isModified() {
    for (MyNode node : getChildren()) {
      if (node.getConfigurable() != null && node.getConfigurable().isModified()) return true;
    }
    return false;
  }

  @Override
  public void apply() throws ConfigurationException {
    for (MyNode node : getChildren()) {
      if (node.getConfigurable() != null) node.getConfigurable().apply();
    }
  }

  @Override
  public void reset() {
    for (MyNode node : getChildren()) {
      if (node.getConfigurable() != null) node.getConfigurable().reset();
    }
  }

  @Override
  public void disposeUIResources() {
    for (MyNode node : getChildren()) {
      if (node.getConfigurable() != null) node.getConfigurable().disposeUIResources();
    }
  }

  /** One node of the tree, holding the form of one object. */
  public static class MyNode extends DefaultMutableTreeNode {
    public MyNode(@Nullable NamedConfigurable<?> configurable) {
      super(configurable);
    }

    public NamedConfigurable<?> getConfigurable() {
      return (NamedConfigurable<?>)getUserObject();
    }

    public String getDisplayName() {
      NamedConfigurable<?> configurable = getConfigurable();
      return configurable != null ? configurable.getDisplayName() : null;
    }

    /** The tree shows the node under its display name. */
    @Override
    public String toString() { return getDisplayName(); }
  }

  /** Removes the selected nodes when the condition holds for the objects they edit. */
  public class MyDeleteAction extends AnAction {
    private final @Nullable Predicate<Object[]> myCondition;

    public MyDeleteAction() {
      this(null);
    }

    public MyDeleteAction(@Nullable Predicate<Object[]> availableCondition) {
      super("Delete");
      myCondition = availableCondition;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      e.getPresentation().setEnabled(!selectedNodes().isEmpty() && (myCondition == null || myCondition.test(selectedNodes().toArray())));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      List<MyNode> nodes = selectedNodes();
      if (nodes.isEmpty() || myCondition != null && !myCondition.test(nodes.toArray())) return;
      removeNodes(nodes);
    }

    private List<MyNode> selectedNodes() {
      List<MyNode> nodes = new ArrayList<>();
      TreePath[] paths = myTree.getSelectionPaths();
      if (paths != null) {
        for (TreePath path : paths) {
          if (path.getLastPathComponent() instanceof MyNode) nodes.add((MyNode)path.getLastPathComponent());
        }
      }
      return nodes;
    }
  }
}
