package com.jetbrains.php.phing.ui.explorer;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.phing.PhingBuildFile;

/**
 * A build file row of the Phing explorer, labelled with the file's presentable name.
 */
public final class PhingBuildFileNodeDescriptor extends PhingNodeDescriptor {
  private final PhingBuildFile myBuildFile;

  public PhingBuildFileNodeDescriptor(Project project, NodeDescriptor parentDescriptor, PhingBuildFile buildFile) {
    super(project, parentDescriptor);
    myBuildFile = buildFile;
    // Set here so the row has a label before the first update; update compares against it.
    myName = buildFile.getPresentableName();
  }

  public PhingBuildFile getBuildFile() {
    return myBuildFile;
  }

  @Override
  public Object getElement() {
    // The build file is the element that identifies this row in the tree.
    return myBuildFile;
  }

  @Override
  public boolean update() {
    // The name follows a renamed file; true tells the tree the row changed.
    final String name = myBuildFile.getPresentableName();
    final boolean changed = !name.equals(myName);
    myName = name;
    return changed;
  }
}
