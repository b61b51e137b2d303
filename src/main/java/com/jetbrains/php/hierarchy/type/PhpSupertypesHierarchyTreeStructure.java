/*
 * Builds a supertypes tree: the given class is the base root, and every node expands into the
 * classes and interfaces that getSupers returns for it.
 */
package com.jetbrains.php.hierarchy.type;

import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.ide.hierarchy.HierarchyTreeStructure;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class PhpSupertypesHierarchyTreeStructure extends HierarchyTreeStructure {

  public PhpSupertypesHierarchyTreeStructure(final Project project, final PhpClass phpClass) {
    super(project, new PhpTypeHierarchyNodeDescriptor(project, null, phpClass, true));
  }

  @NotNull
  protected Object[] buildChildren(@NotNull final HierarchyNodeDescriptor descriptor) {
    final PhpClass phpClass = ((PhpTypeHierarchyNodeDescriptor) descriptor).getPhpClass();
    final PhpClass[] supers = phpClass.getSupers();
    final Collection<HierarchyNodeDescriptor> descriptors = new ArrayList<>();
    for (PhpClass aSuper : supers) {
      if (aSuper != null) {
        descriptors.add(new PhpTypeHierarchyNodeDescriptor(myProject, descriptor, aSuper, false));
      }
    }
    return descriptors.toArray();
  }
}
