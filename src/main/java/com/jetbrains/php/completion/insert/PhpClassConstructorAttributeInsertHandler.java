/*
 * Constructor insert handler for attribute usages that adds parentheses only when the resolved
 * constructor has a parameter that is neither variadic nor optional. Class resolution and
 * insertion otherwise come from the parent handler.
 */
package com.jetbrains.php.completion.insert;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpClassConstructorAttributeInsertHandler extends PhpClassConstructorInsertHandler {
  public static final PhpClassConstructorAttributeInsertHandler INSTANCE = new PhpClassConstructorAttributeInsertHandler();

  @Override
  protected boolean shouldInsertParens(@NotNull PsiFile file, @Nullable Function function) {
    // A null function gives false. For example, a constructor taking only "$a = 1, ...$rest" also
    // gives false, while one with a plain "$x" gives true.
    return function != null && !ContainerUtil
      .filter(function.getParameters(), (Condition<Parameter>)parameter -> !parameter.isVariadic() && !parameter.isOptional())
      .isEmpty();
  }
}
