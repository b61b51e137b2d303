package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

/**
 * Main provider extension; getType results are combined with the analyser's own type for each
 * element.
 */
public interface PhpTypeProvider4 {
  ExtensionPointName<PhpTypeProvider4> EP_NAME = ExtensionPointName.create("com.jetbrains.php.typeProvider4");

  /**
   * Represents a unique symbol, which is used as a type provider identifier.
   */
  char getKey();

  /**
   * Returns a type of the element passed as an argument.
   *
   * @param element an untyped element
   * @return the type found for this element, or null.
   **/
  @Nullable
  PhpType getType(PsiElement element);

  /**
   * @return the type found for a dedicated signature, or null.
   * @param signature a signature of the object for which the type needs to be calculated
   **/
  @Nullable
  PhpType complete(String signature, Project project);

  /**
   * Finds the elements matching the signature passed as a parameter.
   *
   * @return the list of matching elements.
   * @param signature the signature to resolve.
   * @param visited signatures that have already been visited.
   * @param recursionBalance the current recursion depth.
   */
  Collection<? extends PhpNamedElement> getBySignature(String signature, Set<String> visited, int recursionBalance, Project project);

  /**
   * A typeProvider can return either a <b>null</b> or an <b>empty</b> list element.<br/>
   * When the flag is set, {@code empty} always means something. E.g. <em>any type</em>, etc.
   * @return {@code false} - An empty list means that there is nothing to resolve.<br/>{@code true} - There is something to resolve in stubs,
   * despite an empty list of elements.
   */
  default boolean emptyResultIsComplete() {
    // By default an empty result means there is nothing to resolve.
    return false;
  }

  /**
   * Some repetitive parts of the signature should be intercepted by the providers that 'know' about them.<br />
   * <b>For those modules that do not intercept, a native signature should be used.</b>
   * @return {@code false} - do not intercept.<br/>
   *         {@code true} - intercept
   */
  @ApiStatus.Internal
  default boolean interceptsNativeSignature() {
    // By default a provider keeps the native signature instead of rewriting repeated parts.
    return false;
  }
}
