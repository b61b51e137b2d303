package com.jetbrains.php.lang.inspections.phpdoc;

import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import org.jetbrains.annotations.NotNull;

/**
 * Reports only declarations whose signature leaves something out that a PHPDoc comment would
 * tell: functions with an untyped parameter or without a return type (constructors need none).
 * Classes are always reported.
 */
public class PhpMissingDocCommentInspection extends PhpMissingDocCommentBaseInspection {

  @Override
  protected boolean isDocCommentNeededFor(@NotNull PhpNamedElement element) {
    // Anything that is not a function, i.e. a class, always needs a comment.
    if (!(element instanceof Function function)) return true;
    for (Parameter parameter : function.getParameters()) {
      // One untyped parameter is enough.
      if (parameter.getDeclaredType().isEmpty()) return true;
    }
    // Constructors are exempt only from the return type rule.
    return !isConstructor(function) && function.getReturnType() == null;
  }
}
