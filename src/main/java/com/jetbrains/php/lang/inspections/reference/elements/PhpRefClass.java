package com.jetbrains.php.lang.inspections.reference.elements;

import com.jetbrains.php.lang.psi.elements.PhpClass;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Set;

/**
 * A class, interface, trait or enum in the reference graph, linked to its direct superclasses (the class it extends,
 * the interfaces it implements, the traits it uses) and to its direct subclasses.
 */
public interface PhpRefClass extends PhpRefElement {
  /**
   * A shared zero-length array; being empty, it can be handed out without copying.
   */
  PhpRefClass[] EMPTY_ARRAY = new PhpRefClass[0];

  @Override
  @Nullable
  PhpClass getPhpElement();

  /** Whether the class is a test case class (its methods are run by the test framework). */
  boolean isTest();

  boolean isAnonymous();

  /** The class's own constructor or the one it inherits; null when it has none. */
  @Nullable
  PhpRefMethod getConstructor();

  /**
   * Direct links only; follow them again to reach the indirect ones.
   */
  @NotNull
  Set<PhpRefClass> getSuperClasses();

  @NotNull
  Set<PhpRefClass> getSubClasses();

  /** Whether the class is declared more than once (under the same fully qualified name). */
  boolean isWithDuplicates();

  /** The declarations of the same fully qualified name, this one included. */
  @NotNull
  Collection<PhpRefClass> getDuplicates();

  /** Whether instances are created without a visible "new" of the class (by name, by a test framework...). */
  boolean isConstructorImplicitlyUsed();

  /** Whether the class has no constructor of its own nor an inherited one. */
  boolean isWithImplicitConstructor();

  /** Whether the fields are read without field references (serialization, conversion to an array...). */
  boolean isFieldsImplicitlyUsed();

  boolean isMagicMethodReferenced(int magicMethodsHash);

  /**
   * Takes the same kind of argument that isMagicMethodReferenced checks.
   */
  void setMagicMethodReferenced(int magicMethodsHash);

  /** Whether the class implements one of the core interfaces given by their hash (Countable, ArrayAccess...). */
  boolean isCoreInterfacesImplemented(int coreInterfacesHash);

  /** The usage flags recorded for the core methods of the class (count(), isset(), foreach...). */
  int getCoreMethodsReferencedFlag();

  /**
   * Takes the same kind of argument whose flags getCoreMethodsReferencedFlag reports.
   */
  void setCoreMethodReferenced(int coreMethodsHash);
}
