package com.jetbrains.php.lang.psi.elements;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One rule in the braces after "use Trait": "Trait::method as alias", "method as protected", or
 * "A::method insteadof B".
 */
public interface PhpTraitUseRule extends PhpNamedElement {
  /**
   * The method of the trait that the rule is about, or null when it cannot be resolved.
   */
  @Nullable Method getOriginal();

  /**
   * The new name given after "as", or null when the rule only changes the access.
   */
  @Nullable String getAlias();

  /**
   * The interface does not say how this relates to getOverrides and getAlias.
   */
  boolean isInsteadOf();

  /**
   * The methods the rule gives the using class.
   */
  @NotNull List<Method> getMethods();

  @NotNull Collection<String> getOverriddenMethodFqns();

  @NotNull PhpModifier.Access getAccess();

  String @NotNull [] getTraitNames();

  @Nullable MethodReference getOriginalReference();

  /**
   * The traits named after "insteadof".
   */
  @NotNull Collection<ClassReference> getOverrides();
}
