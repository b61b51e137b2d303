/*
 * Adds inherited fields and methods as extra children of a class node in the structure view. For a
 * PhpClass value it takes every field and method the class sees and removes the ones it declares
 * itself. What remains is wrapped in tree elements built with the flag true. Nodes with any other
 * value yield no extra nodes.
 */
package com.jetbrains.php.structureView;

import com.intellij.ide.util.InheritedMembersNodeProvider;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpInheritedMembersNodeProvider extends InheritedMembersNodeProvider {
  @Override
  public @NotNull Collection<TreeElement> provideNodes(@NotNull TreeElement node) {
    if (node instanceof PhpStructureViewTreeElement) {
      final Object value = ((PhpStructureViewTreeElement)node).getValue();
      if (value instanceof PhpClass) {
        PhpClass aClass = (PhpClass)value;
        PsiElement ns = aClass.getParent();
        // skip inherited members when the enclosing scope is too crowded
        if (ns.getChildren().length > 50) {
          return Collections.emptySet();
        }
        ArrayList<Field> ownFields = ContainerUtil.newArrayList(aClass.getOwnFields());
        ArrayList<Method> ownMethods = ContainerUtil.newArrayList(aClass.getOwnMethods());
        // A LinkedHashSet keeps the order returned by getFields and getMethods and drops
        // duplicates. Own fields are subtracted before methods are added, so each subtraction only
        // touches its own kind.
        Collection<PsiElement> inheritedMembers = new LinkedHashSet<>(aClass.getFields());
        inheritedMembers.removeAll(ownFields);
        inheritedMembers.addAll(aClass.getMethods());
        inheritedMembers.removeAll(ownMethods);
        List<TreeElement> array = new ArrayList<>();
        for (PsiElement member : inheritedMembers) {
          if (!member.isValid()) {
            continue;
          }
          array.add(new PhpStructureViewTreeElement(member, true));
        }
        return array;
      }
    }
    return Collections.emptyList();
  }
}
