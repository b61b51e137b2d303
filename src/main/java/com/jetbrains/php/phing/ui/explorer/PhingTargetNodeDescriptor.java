package com.jetbrains.php.phing.ui.explorer;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.phing.PhingBuildTarget;

/**
 * A target row of the Phing explorer: the target name, with the description after it when the
 * target has one.
 */
public final class PhingTargetNodeDescriptor extends PhingNodeDescriptor {
  private final PhingBuildTarget myTarget;

  public PhingTargetNodeDescriptor(Project project, NodeDescriptor parentDescriptor, PhingBuildTarget target) {
    super(project, parentDescriptor);
    myTarget = target;
    myName = label(target);
  }

  public PhingBuildTarget getTarget() {
    return myTarget;
  }

  @Override
  public Object getElement() {
    return myTarget;
  }

  @Override
  public boolean update() {
    final String name = label(myTarget);
    // True only when the label text differs, so the tree redraws just the rows that changed.
    final boolean changed = !name.equals(myName);
    myName = name;
    return changed;
  }

  private static String label(PhingBuildTarget target) {
    final String description = target.getDescription();
    // For example, target "build" with description "Compile all" reads "build (Compile all)". A
    // null or empty description shows the name alone.
    return description == null || description.isEmpty() ? target.getName() : target.getName() + " (" + description + ")";
  }
}
