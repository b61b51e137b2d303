/*
 * Structure-view group that gathers tree elements under a superclass or interface and acts as its
 * own presentation. It holds a smart pointer to that class, so the name is read from the current
 * PSI each time the text is shown. An ownership kind selects the icon: implementing, overriding or
 * inherited method. Children live in a mutable list that getChildren returns directly, so callers
 * fill the group by adding to it.
 */
package com.jetbrains.php.structureView;

import com.intellij.icons.AllIcons;
import com.intellij.ide.util.treeView.smartTree.Group;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMethodTypeGroup implements Group, ItemPresentation {

  public enum OwnershipType {
    IMPLEMENTS,
    OVERRIDES,
    INHERITS
  }

  private final OwnershipType myOwnershipType;
  private final SmartPsiElementPointer<PhpClass> mySuperClassPointer;
  private final Collection<TreeElement> myChildren;

  public PhpMethodTypeGroup(final @NotNull PhpClass superClass, final @NotNull OwnershipType ownershipType) {
    myChildren = new ArrayList<>();
    // A smart pointer keeps tracking the class across PSI changes, where a direct reference could
    // go stale.
    mySuperClassPointer = SmartPointerManager.getInstance(superClass.getProject()).createSmartPsiElementPointer(superClass);
    myOwnershipType = ownershipType;
  }

  @Override
  public @NotNull ItemPresentation getPresentation() {
    return this;
  }

  @Override
  public @NotNull Collection<TreeElement> getChildren() {
    return myChildren;
  }

  @Override
  public @Nullable String getPresentableText() {
    PhpClass clazz = mySuperClassPointer.getElement();
    assert clazz != null;
    return clazz.getName();
  }

  @Override
  public @Nullable Icon getIcon(boolean open) {
    switch (myOwnershipType) {
      case IMPLEMENTS:
        return AllIcons.General.ImplementingMethod;
      case OVERRIDES:
        return AllIcons.General.OverridingMethod;
      case INHERITS:
        return AllIcons.General.InheritedMethod;
    }
    return null;
  }
}
