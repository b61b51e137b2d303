/*
 * Injects a language into a function parameter that carries the Language attribute, taking the
 * language id from the attribute's first argument.
 */
package com.jetbrains.php.injection;

import com.intellij.lang.Language;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;

import java.util.Optional;

public class PhpLanguageAttributeInjector extends PhpFunctionParameterLanguageInjectorBase {
  public static final String LANGUAGE_ATTRIBUTE_FQN = "\\JetBrains\\PhpStorm\\Language";

  @Override
  protected Language getLanguageToInject(Function function, Parameter param) {
    // Any step yielding null empties the Optional and the method returns null: no such attribute,
    // an attribute without arguments, or an id matching no registered language. Only the first
    // attribute and first argument are read, and the quotes are stripped, so 'SQL' is looked up as
    // SQL.
    return Optional.of(param)
      .map(p -> ContainerUtil.getFirstItem(p.getAttributes(LANGUAGE_ATTRIBUTE_FQN)))
      .map(attribute -> ContainerUtil.getFirstItem(attribute.getArgumentsValues()))
      .map(argument -> StringUtil.unquoteString(argument.getValue()))
      .map(l -> Language.findLanguageByID(l))
      .orElse(null);
  }
}
