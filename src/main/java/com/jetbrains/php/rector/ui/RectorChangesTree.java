package com.jetbrains.php.rector.ui;

import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.vcs.changes.patch.AbstractFilePatchInProgress;
import com.intellij.ui.treeStructure.Tree;
import com.jetbrains.php.rector.RectorDataKeys;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The changes a Rector dry run suggests, one node per changed file. Every change starts included; a double click
 * on a file toggles whether Apply takes it. The tree answers the Rector data keys for the actions of its toolbar.
 */
public class RectorChangesTree extends Tree implements DataProvider {
  private List<AbstractFilePatchInProgress.PatchChange> myChanges = new ArrayList<>();
  /**
   * Insertion-ordered: a change toggled off and back on moves to the end of getIncludedChanges,
   * whatever its place in the tree.
   */
  private final Set<AbstractFilePatchInProgress.PatchChange> myIncluded = new LinkedHashSet<>();

  public RectorChangesTree() {
    setRootVisible(false);
    // Gives the tree an empty model until the first changes arrive.
    setChanges(List.of());
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // Only double clicks toggle; single clicks keep the tree's default behaviour.
        if (e.getClickCount() != 2) return;
        TreePath path = getPathForLocation(e.getX(), e.getY());
        // A click outside any row gives a null path and is ignored.
        if (path != null && path.getLastPathComponent() instanceof DefaultMutableTreeNode node &&
            node.getUserObject() instanceof ChangeNode change) {
          toggleInclusion(change.change());
        }
      }
    });
  }

  /** Shows the given changes (all included); replacing the model tells the "model" listeners. */
  public void setChanges(@NotNull List<AbstractFilePatchInProgress.PatchChange> changes) {
    // A copy, so later edits to the caller's list do not reach the tree.
    myChanges = new ArrayList<>(changes);
    myIncluded.clear();
    myIncluded.addAll(changes);
    // Replacing the model rebuilds every node and clears the selection.
    setModel(new DefaultTreeModel(buildRoot()));
  }

  public void toggleInclusion(@NotNull AbstractFilePatchInProgress.PatchChange change) {
    // remove returns false when the change was not included, in which case it is added.
    if (!myIncluded.remove(change)) myIncluded.add(change);
    setModel(new DefaultTreeModel(buildRoot()));
  }

  public @NotNull List<AbstractFilePatchInProgress.PatchChange> getChanges() {
    // The tree's own list, not a copy.
    return myChanges;
  }

  public @NotNull List<AbstractFilePatchInProgress.PatchChange> getIncludedChanges() {
    // A copy, in the order the changes were included.
    return new ArrayList<>(myIncluded);
  }

  private DefaultMutableTreeNode buildRoot() {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    for (AbstractFilePatchInProgress.PatchChange change : myChanges) {
      // Nodes allow no children, so every change is a leaf under the hidden root.
      root.add(new DefaultMutableTreeNode(new ChangeNode(change, myIncluded.contains(change)), false));
    }
    return root;
  }

  @Override
  public @Nullable Object getData(@NotNull String dataId) {
    if (RectorDataKeys.RECTOR_CHANGES.is(dataId)) return getChanges();
    if (RectorDataKeys.RECTOR_INCLUDED_CHANGES.is(dataId)) return getIncludedChanges();
    return null;
  }

  private record ChangeNode(AbstractFilePatchInProgress.PatchChange change, boolean included) {
    @Override
    public String toString() {
      String name = change.getPatchInProgress().getPatch().getAfterName();
      // Falls back to the before name when the patch has no after name.
      if (name == null) name = change.getPatchInProgress().getPatch().getBeforeName();
      return (included ? "[x] " : "[ ] ") + name;
    }
  }
}
