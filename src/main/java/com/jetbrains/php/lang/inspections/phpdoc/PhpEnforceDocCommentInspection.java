/*
 * Decides for the base missing-doc inspection which elements need a doc comment: non-functions and
 * functions with parameters do, and parameterless functions do unless they are constructors.
 */
package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.util.ObjectUtils;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import org.jetbrains.annotations.NotNull;

public class PhpEnforceDocCommentInspection extends PhpMissingDocCommentBaseInspection {
  @Override
  protected boolean isDocCommentNeededFor(@NotNull PhpNamedElement element) {
    Function function = ObjectUtils.tryCast(element, Function.class);
    if (function == null) return true;

    if (function.getParameters().length > 0) return true;

    if (isConstructor(function)) return false;

    return true;
  }
}
