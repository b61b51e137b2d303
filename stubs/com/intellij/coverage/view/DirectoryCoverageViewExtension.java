// Stand-in for the IDE platform's DirectoryCoverageViewExtension: the coverage view as the project's folder tree.
package com.intellij.coverage.view;

import com.intellij.coverage.CoverageAnnotator;
import com.intellij.coverage.CoverageSuitesBundle;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class DirectoryCoverageViewExtension extends CoverageViewExtension {
  public DirectoryCoverageViewExtension(Project project, CoverageAnnotator annotator, CoverageSuitesBundle suitesBundle,
                                        CoverageViewManager.StateBean stateBean) {
    super(project, annotator, suitesBundle, stateBean);
  }

  /** The node's children: the folders and files under a folder node. */
  @Override
  public List<AbstractTreeNode<?>> getChildrenNodes(AbstractTreeNode node) {
    List<AbstractTreeNode<?>> children = new ArrayList<>();
    for (Object child : node.getChildren()) children.add((AbstractTreeNode<?>)child);
    return children;
  }
}
