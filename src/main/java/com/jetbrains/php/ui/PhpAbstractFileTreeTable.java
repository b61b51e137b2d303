package com.jetbrains.php.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileFilter;
import com.intellij.ui.treeStructure.treetable.TreeTable;
import com.intellij.ui.treeStructure.treetable.TreeTableModel;
import com.intellij.util.PlatformIcons;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tree table of files under the given root nodes (project content, include path, ...) with one value column: a file may be
 * given a value of type T. A value that {@link #isNullObject} calls empty means no value.
 */
public abstract class PhpAbstractFileTreeTable<T> extends TreeTable {
  /**
   * Insertion order is kept, so getValues returns files in the order their values were set.
   */
  private final Map<VirtualFile, T> myValues = new LinkedHashMap<>();
  private final Class<T> myValueClass;

  protected PhpAbstractFileTreeTable(@NotNull Project project,
                                     @NotNull Class<T> valueClass,
                                     @NotNull @Nls String valueTitle,
                                     ProjectRootNode @NotNull [] roots) {
    super(new FileTreeModel(new RootsNode(roots), valueTitle, valueClass));
    // The model is built before this table exists, so the model's back-reference is set right
    // after super. Before that, getValueAt has no table to read values from.
    myValueClass = valueClass;
    ((FileTreeModel)getTableModel()).myTable = this;
    // The hidden root only groups the root nodes; handles let those root nodes be expanded.
    getTree().setRootVisible(false);
    getTree().setShowsRootHandles(true);
    setTreeCellRenderer(new DefaultTreeCellRenderer() {
      @Override
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                                    boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        // Only tree nodes replace the default icon; a file that is not a folder gets a null icon,
        // so it shows none.
        if (value instanceof FileTreeNode) setIcon(((FileTreeNode<?>)value).getIcon(expanded));
        return this;
      }
    });
  }

  /** Whether the value means "no value" (the file's entry is removed). */
  protected boolean isNullObject(T value) {
    return value == null;
  }

  public @NotNull TableColumn getValueColumn() {
    // Column 0 is the tree, column 1 the value.
    return getColumnModel().getColumn(1);
  }

  /** The files that have a value, with their values. */
  public @NotNull Map<VirtualFile, T> getValues() {
    // A copy: changes to the returned map do not reach the table.
    return new LinkedHashMap<>(myValues);
  }

  /** Shows these values (those that are empty are left out) in place of the ones shown before. */
  public void reset(@NotNull Map<VirtualFile, T> values) {
    myValues.clear();
    for (Map.Entry<VirtualFile, T> entry : values.entrySet()) {
      // Empty values are never stored, so every stored entry is a real value.
      if (!isNullObject(entry.getValue())) myValues.put(entry.getKey(), entry.getValue());
    }
    ((AbstractTableModel)getModel()).fireTableDataChanged();
  }

  /** Expands the tree down to every file that has a value, so that each shows as a row. */
  public void expandValues(@NotNull JComponent parent) {
    FileTreeModel model = (FileTreeModel)getTableModel();
    for (VirtualFile file : myValues.keySet()) {
      TreePath path = model.findPath(file);
      // Only the parent is expanded, which is enough to make the file a visible row. Files under
      // no root node are skipped.
      if (path != null && path.getParentPath() != null) getTree().expandPath(path.getParentPath());
    }
    ((AbstractTableModel)getModel()).fireTableDataChanged();
    parent.revalidate();
    parent.repaint();
  }

  private @Nullable T getValue(@NotNull VirtualFile file) {
    return myValues.get(file);
  }

  private void setValue(@NotNull VirtualFile file, @Nullable Object value) {
    // A value of another type counts as null and removes the file's entry.
    T typed = myValueClass.isInstance(value) ? myValueClass.cast(value) : null;
    if (isNullObject(typed)) myValues.remove(file);
    else myValues.put(file, typed);
  }

  /** The tree (column 0: the node's object, a file or a project) and the value column (column 1: the file's value). */
  private static final class FileTreeModel extends DefaultTreeModel implements TreeTableModel {
    private final String myValueTitle;
    private final Class<?> myValueClass;
    private PhpAbstractFileTreeTable<?> myTable;

    private FileTreeModel(@NotNull RootsNode root, @NotNull String valueTitle, @NotNull Class<?> valueClass) {
      super(root);
      myValueTitle = valueTitle;
      myValueClass = valueClass;
    }

    @Override
    public int getColumnCount() { return 2; }

    @Override
    public String getColumnName(int column) { return column == 0 ? "" : myValueTitle; }

    @Override
    public Class getColumnClass(int column) { return column == 0 ? TreeTableModel.class : myValueClass; }

    @Override
    public Object getValueAt(Object node, int column) {
      // Nodes other than tree nodes have no object and no value.
      if (!(node instanceof FileTreeNode)) return null;
      Object object = ((FileTreeNode<?>)node).getObject();
      if (column == 0) return object;
      // Project nodes have no value.
      return object instanceof VirtualFile ? myTable.getValue((VirtualFile)object) : null;
    }

    @Override
    public boolean isCellEditable(Object node, int column) {
      // Only file and folder rows take a value; project rows cannot be edited.
      return column == 1 && node instanceof FileNode;
    }

    @Override
    public void setValueAt(Object aValue, Object node, int column) {
      if (isCellEditable(node, column)) myTable.setValue(((FileNode)node).getObject(), aValue);
    }

    @Override
    public void setTree(JTree tree) { }

    /** The path to the file's node under the first root node that holds it, or null. */
    private @Nullable TreePath findPath(@NotNull VirtualFile file) {
      RootsNode roots = (RootsNode)getRoot();
      for (FileTreeNode<?> rootNode : roots.childNodes()) {
        for (FileTreeNode<?> child : rootNode.childNodes()) {
          if (!(child instanceof FileNode)) continue;
          VirtualFile top = ((FileNode)child).getObject();
          // The check is not strict, so a top-level file matches itself. The first top-level file
          // holding the file decides: if the file's node cannot be reached under it, the result is
          // null and other root nodes are not tried.
          if (!VfsUtilCore.isAncestor(top, file, false)) continue;
          List<Object> path = new ArrayList<>(List.of(roots, rootNode, child));
          FileTreeNode<?> current = child;
          while (!top.equals(file)) {
            FileTreeNode<?> next = null;
            // Asking for children computes them, so the search expands the tree model along the
            // path. A file the filter rejects has no node, and the search stops with null.
            for (FileTreeNode<?> candidate : current.childNodes()) {
              if (candidate instanceof FileNode && VfsUtilCore.isAncestor(((FileNode)candidate).getObject(), file, false)) {
                next = candidate;
                break;
              }
            }
            if (next == null) return null;
            path.add(next);
            current = next;
            top = ((FileNode)next).getObject();
          }
          return new TreePath(path.toArray());
        }
      }
      return null;
    }
  }

  /** A node of the tree: its object, its text and icon, and its children, computed when first asked for. */
  public abstract static class FileTreeNode<N> implements TreeNode {
    private final N myObject;
    private TreeNode myParent;
    private List<FileTreeNode<?>> myChildren;

    protected FileTreeNode(@NotNull N object) {
      myObject = object;
    }

    public @NotNull N getObject() {
      return myObject;
    }

    protected abstract @NotNull List<FileTreeNode<?>> computeChildren();

    protected abstract @Nls String getPresentableText();

    public abstract @Nullable Icon getIcon(boolean expanded);

    final @NotNull List<FileTreeNode<?>> childNodes() {
      // Children are computed once and kept; file system changes made afterwards do not show. A
      // node's parent is set only when its parent's children are computed.
      if (myChildren == null) {
        myChildren = computeChildren();
        for (FileTreeNode<?> child : myChildren) child.myParent = this;
      }
      return myChildren;
    }

    @Override
    public TreeNode getChildAt(int childIndex) { return childNodes().get(childIndex); }

    /**
     * A leaf never computes children, so plain files are not listed.
     */
    @Override
    public int getChildCount() { return isLeaf() ? 0 : childNodes().size(); }

    @Override
    public TreeNode getParent() { return myParent; }

    /**
     * Nodes do not override equals here, so the lookup finds the node by identity.
     */
    @Override
    public int getIndex(TreeNode node) { return childNodes().indexOf(node); }

    @Override
    public boolean getAllowsChildren() { return !isLeaf(); }

    /**
     * Only a file node for a plain file is a leaf. A project node whose roots are all filtered out
     * still shows as expandable.
     */
    @Override
    public boolean isLeaf() { return false; }

    @Override
    public Enumeration<? extends TreeNode> children() { return Collections.enumeration(childNodes()); }

    @Override
    public String toString() { return getPresentableText(); }
  }

  /** The invisible root over the root nodes. */
  private static final class RootsNode extends FileTreeNode<ProjectRootNode[]> {
    private RootsNode(ProjectRootNode @NotNull [] roots) {
      super(roots);
    }

    /**
     * A mutable copy of the root array.
     */
    @Override
    protected @NotNull List<FileTreeNode<?>> computeChildren() { return new ArrayList<>(Arrays.asList(getObject())); }

    @Override
    protected String getPresentableText() { return ""; }

    @Override
    public @Nullable Icon getIcon(boolean expanded) { return null; }
  }

  /** A file or folder accepted by the filter; a folder's children are its accepted files, folders first, by name. */
  private static final class FileNode extends FileTreeNode<VirtualFile> {
    private final VirtualFileFilter myFilter;

    private FileNode(@NotNull VirtualFile file, @NotNull VirtualFileFilter filter) {
      super(file);
      myFilter = filter;
    }

    @Override
    protected @NotNull List<FileTreeNode<?>> computeChildren() {
      return fileNodes(getObject().getChildren(), myFilter);
    }

    @Override
    public boolean isLeaf() { return !getObject().isDirectory(); }

    @Override
    protected String getPresentableText() { return getObject().getName(); }

    @Override
    public @Nullable Icon getIcon(boolean expanded) {
      return getObject().isDirectory() ? PlatformIcons.FOLDER_ICON : null;
    }
  }

  private static @NotNull List<FileTreeNode<?>> fileNodes(VirtualFile @Nullable [] files, @NotNull VirtualFileFilter filter) {
    List<VirtualFile> accepted = new ArrayList<>();
    if (files != null) {
      for (VirtualFile file : files) {
        // Null entries, invalid files and files the filter rejects are left out.
        if (file != null && file.isValid() && filter.accept(file)) accepted.add(file);
      }
    }
    // false sorts before true, so folders come first, then names in case-insensitive order. For
    // example, "lib/", "B.php", "a.php" sorts to lib/, a.php, B.php.
    accepted.sort(Comparator.comparing((VirtualFile file) -> !file.isDirectory()).thenComparing(VirtualFile::getName, String.CASE_INSENSITIVE_ORDER));
    List<FileTreeNode<?>> nodes = new ArrayList<>();
    for (VirtualFile file : accepted) nodes.add(new FileNode(file, filter));
    return nodes;
  }

  /** A top-level node of the project: its roots (that the filter accepts) are its children. */
  public abstract static class ProjectRootNode extends FileTreeNode<Project> {
    private final VirtualFileFilter myFilter;

    protected ProjectRootNode(@NotNull Project project, @NotNull VirtualFileFilter filter) {
      super(project);
      myFilter = filter;
    }

    protected abstract VirtualFile[] getRoots();

    @Override
    protected @NotNull List<FileTreeNode<?>> computeChildren() {
      return fileNodes(getRoots(), myFilter);
    }
  }

  /** The project's content roots. */
  public static class ProjectRootContentsNode extends ProjectRootNode {
    public ProjectRootContentsNode(@NotNull Project project, @NotNull VirtualFileFilter filter) {
      super(project, filter);
    }

    @Override
    protected VirtualFile[] getRoots() {
      return ProjectRootManager.getInstance(getObject()).getContentRoots();
    }

    @Override
    protected @Nls String getPresentableText() {
      return getObject().getName();
    }

    @Override
    public @Nullable Icon getIcon(boolean expanded) {
      return PlatformIcons.FOLDER_ICON;
    }
  }

  /** Accepts the files of the project's content that are not excluded from it. */
  public static class ProjectContentFileFilter implements VirtualFileFilter {
    private final ProjectFileIndex myIndex;

    public ProjectContentFileFilter(@NotNull Project project) {
      myIndex = ProjectRootManager.getInstance(project).getFileIndex();
    }

    @Override
    public boolean accept(@NotNull VirtualFile file) {
      // Excluded folders inside the content are left out, along with everything outside the
      // content.
      return myIndex.isInContent(file) && !myIndex.isExcluded(file);
    }
  }
}
