// Stand-in for the IDE platform's CoverageViewExtension: the tree a coverage engine shows in the coverage view.
package com.intellij.coverage.view;

import com.intellij.coverage.CoverageAnnotator;
import com.intellij.coverage.CoverageSuitesBundle;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;

import java.util.List;

public abstract class CoverageViewExtension {
  protected final Project myProject;
  protected final CoverageAnnotator myAnnotator;
  protected final CoverageSuitesBundle mySuitesBundle;
  protected final CoverageViewManager.StateBean myStateBean;

  protected CoverageViewExtension(Project project, CoverageAnnotator annotator, CoverageSuitesBundle suitesBundle, CoverageViewManager.StateBean stateBean) {
    myProject = project;
    myAnnotator = annotator;
    mySuitesBundle = suitesBundle;
    myStateBean = stateBean;
  }

  public abstract List<AbstractTreeNode<?>> getChildrenNodes(AbstractTreeNode node);
}
