package com.jetbrains.php.hierarchy.type;

import com.intellij.ide.IdeBundle;
import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * The class hierarchy: the chain of superclasses from the topmost one down to the class, and below
 * the class its subclasses, level by level.
 */
public class PhpTypeHierarchyTreeStructure extends PhpSubtypesHierarchyTreeStructure {
  public PhpTypeHierarchyTreeStructure(@NotNull Project project, @NotNull PhpClass phpClass) {
    super(project, buildSuperChain(project, phpClass));
    // Registers the class's node, built at the bottom of the superclass chain, as the base of the
    // tree.
    setBaseElement(myBaseDescriptor);
  }

  /** Descriptors from the topmost superclass down to the class; returns the class's (base) descriptor. */
  private static @NotNull HierarchyNodeDescriptor buildSuperChain(@NotNull Project project, @NotNull PhpClass phpClass) {
    List<PhpClass> supers = new ArrayList<>();
    Set<PhpClass> seen = new HashSet<>();
    seen.add(phpClass);
    // The seen set stops the walk at the first class met again, so a cyclic extends chain cannot
    // loop forever. Inserting at 0 puts the topmost first: for C extends B extends A, supers is
    // [A, B].
    for (PhpClass current = phpClass.getSuperClass(); current != null && seen.add(current); current = current.getSuperClass()) {
      supers.add(0, current);
    }
    HierarchyNodeDescriptor parent = null;
    for (PhpClass superClass : supers) {
      parent = new PhpTypeHierarchyNodeDescriptor(project, parent, superClass, false);
    }
    // Here parent is the direct superclass, or null when the class has none.
    HierarchyNodeDescriptor base = new PhpTypeHierarchyNodeDescriptor(project, parent, phpClass, true);
    if (parent != null) {
      // Each superclass node has exactly the next class of the chain as its child.
      HierarchyNodeDescriptor child = base;
      // Walks from the direct superclass up to the topmost one, whose parent descriptor is null
      // and ends the loop.
      for (HierarchyNodeDescriptor node = parent; node != null; node = (HierarchyNodeDescriptor)node.getParentDescriptor()) {
        node.setCachedChildren(new Object[]{child});
        child = node;
      }
    }
    return base;
  }

  @Nls
  public static String getType() {
    return IdeBundle.message("title.hierarchy.class");
  }
}
