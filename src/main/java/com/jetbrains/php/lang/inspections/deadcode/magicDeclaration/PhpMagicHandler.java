/*
 * Contract for the providers registered under the magicMethodProvider extension point, each
 * responsible for a group of magic methods. One accept picks a provider by declaration name and
 * the other picks it by usage context. The getReferencedHash overloads give the flag bit for a
 * usage or for a declaration. The default methods decide whether a declaration is used by checking
 * recorded bits on its owner class and its subclasses.
 */
package com.jetbrains.php.lang.inspections.deadcode.magicDeclaration;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefClass;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefMethod;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public interface PhpMagicHandler {
  @NotNull ExtensionPointName<PhpMagicHandler> EP_NAME = ExtensionPointName.create("com.jetbrains.php.magicMethodProvider");

  boolean accept(@NotNull String magicMethodName);

  boolean accept(@Nullable PhpPsiElement magicMethodContext,
                 @Nullable PhpExpression phpExpression,
                 @Nullable Collection<PhpRefMethod> functionDeclarations);

  /**
   * Asks each class returned by getSubClasses whether it recorded any of the given bits, and stops
   * at the first that did.
   */
  default boolean isSubClassesReferenced(@NotNull PhpRefClass refElement, int magicMethodsHash) {
    Set<PhpRefClass> subClasses = refElement.getSubClasses();
    return subClasses.stream().anyMatch(subClass -> subClass.isMagicMethodReferenced(magicMethodsHash));
  }

  /**
   * The usage bits are stored on classes, not methods, so a method counts as used when its owner
   * or a subclass holds a matching bit. This assumes getOwnerClass returns a class.
   */
  default boolean isReferencedByMagic(@NotNull PhpRefMethod refElement, int magicMethodsHash) {
    PhpRefClass refClass = refElement.getOwnerClass();
    boolean classReferenced = refClass.isMagicMethodReferenced(magicMethodsHash);
    return classReferenced || isSubClassesReferenced(refClass, magicMethodsHash);
  }

  /**
   * Flag bits for one usage; isForWrite and isForRead distinguish assignment from reading, where
   * the provider cares.
   */
  int getReferencedHash(@Nullable PhpExpression classReference, @Nullable PhpPsiElement referenceContext,
                        boolean isForWrite, boolean isForRead);

  /**
   * Declaration-side bit for a method; providers shown here derive it from the method's name or
   * return a constant.
   */
  int getReferencedHash(@NotNull PhpRefMethod methodDeclaration);

  /**
   * Returns 0 when the provider has no bit for the name.
   */
  int getReferencedHash(@NotNull String name);
}
