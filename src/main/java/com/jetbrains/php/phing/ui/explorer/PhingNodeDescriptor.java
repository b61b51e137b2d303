/*
 * Base for the Phing explorer's node descriptors, giving every node the same cell look: its
 * toString text in regular attributes. Subclasses set the fields that text is built from.
 */
package com.jetbrains.php.phing.ui.explorer;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ui.CellAppearanceEx;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;

import org.jetbrains.annotations.NotNull;

public abstract class PhingNodeDescriptor extends NodeDescriptor<Object> implements CellAppearanceEx {

  public PhingNodeDescriptor(Project project, NodeDescriptor parentDescriptor) {
    super(project, parentDescriptor);
  }

  @Override
  public void customize(@NotNull SimpleColoredComponent component) {
    // The visible text and getText both come from toString(), so changing a node's string form
    // changes both.
    component.append(toString(), SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  @NotNull
  @Override
  public String getText() {
    return toString();
  }
}
