package com.jetbrains.php.lang.psi.elements;

import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implemented by elements that may carry a written type declaration.
 */
public interface PhpTypeDeclarationOwner<T extends PhpTypeDeclaration> {
  @Nullable
  T getTypeDeclaration();

  /**
   * Attempts to update the code of the type declaration to respect the type returned from {@link PhpTypeDeclaration#getType()}.
   *
   * @param type the type to update to
   * @return whether the type declaration was updated
   */
  default boolean updateType(@NotNull PhpType type) {
    // Read once, so the null check and the update act on the same element.
    var typeDeclaration = getTypeDeclaration();
    if (typeDeclaration != null) {
      typeDeclaration.update(type);
      return true;
    }
    // Nothing is changed or created when there is no declaration; the caller must add one itself.
    return false;
  }
}
