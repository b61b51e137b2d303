/*
 * Groups the methods shown in the PHP structure view by a related class and by how each method
 * relates to it: inherited, implementing or overriding. group walks the children once and maps
 * each method element to a key made of a class and an ownership type. It collects each element
 * into one PhpMethodTypeGroup per key, so one class can head several groups. Elements that are not
 * methods, or that have no related class, stay out of every group. Nothing is grouped under a node
 * that is already such a group.
 */
package com.jetbrains.php.structureView;

import com.intellij.icons.AllIcons;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.ide.util.treeView.smartTree.ActionPresentation;
import com.intellij.ide.util.treeView.smartTree.ActionPresentationData;
import com.intellij.ide.util.treeView.smartTree.Group;
import com.intellij.ide.util.treeView.smartTree.Grouper;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class PhpMethodTypeGrouper implements Grouper {
  public static final String ID = "GROUP_METHODS_BY_TYPE";

  @Override
  public @NotNull Collection<Group> group(@NotNull AbstractTreeNode<?> parent, @NotNull Collection<TreeElement> children) {
    // If any ancestor is already a method-type group, these children were grouped one level up, so
    // returning no groups keeps the tree from nesting a second time.
    if (isParentGrouped(parent)) {
      return Collections.emptyList();
    }

    Map<Key, Group> groups = new HashMap<>();

    for (TreeElement child : children) {
      PhpStructureViewTreeElement element = ObjectUtils.tryCast(child, PhpStructureViewTreeElement.class);
      if (element == null) {
        continue;
      }

      Method method = ObjectUtils.tryCast(element.getPsiElement(), Method.class);
      if (method == null) {
        continue;
      }

      // An inherited element goes under the class that declares the method. A method declared in
      // the class itself goes under whatever getSuperClass reports, and a null result leaves the
      // method ungrouped.
      PhpClass superClass = element.isInherited()
                            ? method.getContainingClass()
                            : PhpStructureViewTreeElement.getSuperClass(method);
      if (superClass == null) {
        continue;
      }

      PhpMethodTypeGroup.OwnershipType ownershipType = element.isInherited()
                                                       ? PhpMethodTypeGroup.OwnershipType.INHERITS
                                                       : getOwnershipType(method, superClass);
      Group group = getGroup(groups, superClass, ownershipType);
      group.getChildren().add(element);
    }

    // The groups live in a HashMap, so this code does not fix the order in which they are
    // returned.
    return groups.values();
  }

  private static @NotNull Group getGroup(@NotNull Map<Key, Group> groups, @NotNull PhpClass clazz,
                                         @NotNull PhpMethodTypeGroup.OwnershipType ownershipType) {
    Key key = new Key(clazz, ownershipType);
    // computeIfAbsent builds the group only for the first element with this key, and later
    // elements with the same class and type join that group.
    return groups.computeIfAbsent(key, e -> new PhpMethodTypeGroup(clazz, ownershipType));
  }

  private static @NotNull PhpMethodTypeGroup.OwnershipType getOwnershipType(@NotNull Method method, @NotNull PhpClass superClass) {
    // Worked cases: a concrete method whose related class is abstract is IMPLEMENTS. An abstract
    // method over an abstract class, or any method over a concrete class, is OVERRIDES.
    return !method.isAbstract() && superClass.isAbstract()
           ? PhpMethodTypeGroup.OwnershipType.IMPLEMENTS
           : PhpMethodTypeGroup.OwnershipType.OVERRIDES;
  }

  @Override
  public @NotNull ActionPresentation getPresentation() {
    return new ActionPresentationData(PhpBundle.message("group.methods.by.type"), null,
                                      AllIcons.General.ImplementingMethod);
  }

  @Override
  public @NotNull String getName() {
    return ID;
  }

  private static boolean isParentGrouped(AbstractTreeNode<?> parent) {
    // Walks upward until getParent returns null, checking the starting node too.
    while (parent != null) {
      if (parent.getValue() instanceof PhpMethodTypeGroup) {
        return true;
      }
      parent = parent.getParent();
    }
    return false;
  }

  /**
   * Equality combines the class's own equals with enum identity, so two PhpClass objects that
   * compare equal share one group per ownership type.
   */
  private static class Key {
    private final PhpClass myClass;
    private final PhpMethodTypeGroup.OwnershipType myOwnershipType;

    Key(@NotNull PhpClass clazz, @NotNull PhpMethodTypeGroup.OwnershipType ownershipType) {
      myClass = clazz;
      myOwnershipType = ownershipType;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      Key key = (Key)o;
      return Objects.equals(myClass, key.myClass) && myOwnershipType == key.myOwnershipType;
    }

    @Override
    public int hashCode() {
      return Objects.hash(myClass, myOwnershipType);
    }
  }
}
