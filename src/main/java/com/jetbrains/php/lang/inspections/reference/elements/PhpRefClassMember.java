package com.jetbrains.php.lang.inspections.reference.elements;

import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

/**
 * A member of a class in the reference graph (a method, a field or a class constant), linked to the members it
 * overrides and to those that override it.
 */
public interface PhpRefClassMember extends PhpRefElement {
  @Override
  @Nullable
  PhpClassMember getPhpElement();

  /** The class that declares the member; null once its PSI is gone. */
  @Nullable
  PhpRefClass getOwnerClass();

  /**
   * The declared modifier. A member whose PSI is gone reports PUBLIC_IMPLEMENTED_DYNAMIC.
   */
  @NotNull
  PhpModifier getAccessModifier();

  /**
   * This and the two methods below are read from the access modifier.
   */
  boolean isStatic();

  boolean isAbstract();

  boolean isFinal();

  /** The members of subclasses that override this one. */
  @NotNull
  Collection<? extends PhpRefClassMember> getDerivedMembers();

  /** The members of superclasses, interfaces and traits that this one overrides. */
  @NotNull
  Collection<? extends PhpRefClassMember> getSuperMembers();

  /** The members of the same name in other declarations of the owner class (a class declared more than once). */
  @NotNull
  Collection<? extends PhpRefClassMember> getDuplicates();

  /** Whether every usage goes through self:: or parent::, so that overriding members are not reached through it. */
  boolean wasUsedBySelfOrParentOnly();

  /** Whether the member is used through static::, so that overriding members may be reached through it. */
  boolean wasUsedByStaticReference();
}
