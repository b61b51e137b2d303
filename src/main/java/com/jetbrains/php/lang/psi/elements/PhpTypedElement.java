package com.jetbrains.php.lang.psi.elements;

import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

/**
 * An element with a PHP type; the default accessors below all fall back to getType().
 */
public interface PhpTypedElement extends PhpPsiElement {
  @NotNull PhpType getType();

  /**
   * @return Type of this element as specified in code: function return type, property type, etc.
   */
  default @NotNull PhpType getDeclaredType() {
    // Implementations without their own declared type return the plain type.
    return getType();
  }

  /**
   * @return Type of this element as specified in documentation: function return type, variable type, etc.
   */
  default @NotNull PhpType getDocType() {
    return getType();
  }

  /**
   * @return Type of this element after types propagation,<br/>
   * For example type of this element could change depend on type annotation comment.
   * ```
   * if ($x instanceof Foo) { //Type of $x is "\Foo"
   * }elseif ($x instanceof Boo){//Type of $x is "\Boo"
   * }else{ //Type of $x is "\Foo|\Boo" or actually "\Boo"
   * }
   * ```
   */
  default @NotNull PhpType getInferredType() {
    return getType();
  }

  /**
   * Resolves the type within the whole project, e.g. for references that the local type leaves
   * unresolved.
   */
  default @NotNull PhpType getGlobalType() {
    return getType().global(getProject());
  }

  /**
   * @return elements of type ({@link com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag}) from this element, e.g. {@code @return array}
   */
  @ApiStatus.Internal
  default Collection<PhpDocTag> getDocTags() {
    // Elements without doc tags return an immutable empty list.
    return Collections.emptyList();
  }
}
