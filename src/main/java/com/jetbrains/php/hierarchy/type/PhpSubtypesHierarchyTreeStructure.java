/*
 * Builds a subtypes tree: the given class is the base root, and each node expands into its direct
 * subclasses, none of them marked as base.
 */
package com.jetbrains.php.hierarchy.type;

import com.intellij.ide.IdeBundle;
import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.ide.hierarchy.HierarchyTreeStructure;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.Collection;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpSubtypesHierarchyTreeStructure extends HierarchyTreeStructure {

  /**
   * Lets a subclass supply its own root descriptor.
   */
  protected PhpSubtypesHierarchyTreeStructure(final Project project, final HierarchyNodeDescriptor descriptor) {
    super(project, descriptor);
  }

  public PhpSubtypesHierarchyTreeStructure(final Project project, final PhpClass phpClass) {
    super(project, new PhpTypeHierarchyNodeDescriptor(project, null, phpClass, true));
  }

  @NotNull
  protected Object[] buildChildren(@NotNull final HierarchyNodeDescriptor descriptor) {
    final PhpClass phpClass = ((PhpTypeHierarchyNodeDescriptor) descriptor).getPhpClass();
    final Collection<PhpClass> classes = PhpClassHierarchyUtils.getDirectSubclasses(phpClass);
    final HierarchyNodeDescriptor[] descriptors = new HierarchyNodeDescriptor[classes.size()];
    int index = 0;
    for (PhpClass aClass : classes) {
      descriptors[index++] = new PhpTypeHierarchyNodeDescriptor(myProject, descriptor, aClass, false);
    }
    return descriptors;
  }

  @Nls
  public static String getType() {
    return IdeBundle.message("title.hierarchy.subtypes");
  }
}
