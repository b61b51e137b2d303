/*
 * Builds the localized label for a function or method that appears in inline-refactoring messages,
 * with the bundle word for the kind of element, then a space, then the name, and a class prefix
 * for methods.
 */
package com.jetbrains.php.refactoring.inline.function;

import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpInlineFunctionPresenter {

  /**
   * For method bar in class Foo this gives the method word, a space, and "Foo::bar"; a method with
   * no containing class gets just its name after the word.
   */
  public static @Nls @NotNull String getElementDescription(Function function, final boolean capitalizeFirstLetter) {
    String description;
    if (function instanceof Method) {
      description = capitalizeFirstLetter
                    ? PhpBundle.message("inspection.naming.convention.element.description.method")
                    : PhpBundle.message("method1");
      description += " ";

      PhpClass containingClass = ((Method)function).getContainingClass();
      if (containingClass != null) {
        description += containingClass.getName() + "::";
      }
    }
    else {
      description = capitalizeFirstLetter
                    ? PhpBundle.message("inspection.naming.convention.element.description.function")
                    : PhpBundle.message("function");
      description += " ";
    }
    description += function.getName();
    String s = description;
    return s;
  }
}
