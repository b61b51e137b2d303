package com.jetbrains.php.injection;

import com.intellij.lang.Language;
import com.intellij.lang.injection.MultiHostInjector;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Injects a language into a string literal passed as an argument of a function or method call,
 * when the subclass names a language for the parameter that takes the argument.
 */
public abstract class PhpFunctionParameterLanguageInjectorBase implements MultiHostInjector {
  @Override
  public void getLanguagesToInject(@NotNull MultiHostRegistrar registrar, @NotNull PsiElement context) {
    // Only literals that can host an injection are handled.
    if (!(context instanceof StringLiteralExpression literal) || !literal.isValidHost()) return;
    // The literal must be a direct argument of a call. A literal inside a concatenation or an
    // array is skipped.
    if (!(literal.getParent() instanceof ParameterList list) || !(list.getParent() instanceof FunctionReference call)) return;
    if (!(call.resolve() instanceof Function function)) return;
    // indexOf gives -1 when the literal is not among the arguments, and the lookup then returns
    // null.
    Parameter param = getParameterForArgument(function, ArrayUtil.indexOf(list.getParameters(), literal));
    if (param == null) return;
    Language language = getLanguageToInject(function, param);
    if (language != null) {
      // The whole value between the quotes becomes the injected text, with no prefix or suffix.
      registrar.startInjecting(language).addPlace(null, null, literal, literal.getValueRange()).doneInjecting();
    }
  }

  /**
   * The parameter taking the argument at that position: a variadic last parameter takes every
   * argument from its own position on.
   */
  private static @Nullable Parameter getParameterForArgument(@NotNull Function function, int index) {
    if (index < 0) return null;
    Parameter[] parameters = function.getParameters();
    if (index < parameters.length) return parameters[index];
    // For f($a, ...$rest) called with four arguments, indexes 2 and 3 both map to $rest. Without a
    // variadic last parameter, extra arguments get no parameter.
    if (parameters.length > 0 && parameters[parameters.length - 1].isVariadic()) return parameters[parameters.length - 1];
    return null;
  }

  @Override
  public @NotNull List<? extends Class<? extends PsiElement>> elementsToInjectIn() {
    return List.of(StringLiteralExpression.class);
  }

  protected abstract @Nullable Language getLanguageToInject(Function function, Parameter param);
}
