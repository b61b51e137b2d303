/*
 * Injects the regular-expression language into the pattern argument of the PHPUnit Assert regex
 * assertions.
 */
package com.jetbrains.php.injection;

import com.intellij.lang.Language;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;

public class PhpUnitRegexInjector extends PhpFunctionParameterLanguageInjectorBase {

  @Override
  protected Language getLanguageToInject(Function function, Parameter param) {
    String fqn = function.getFQN();

    // The function must be a method whose FQN matches one of the five Assert regex assertions. Any
    // other function or method gets no injection.
    if (function instanceof Method &&
        (PhpLangUtil.equalsFunctionNames(fqn, "\\PHPUnit\\Framework\\Assert.matchesRegularExpression")
         || PhpLangUtil.equalsFunctionNames(fqn, "\\PHPUnit\\Framework\\Assert.assertRegExp")
         || PhpLangUtil.equalsFunctionNames(fqn, "\\PHPUnit\\Framework\\Assert.assertNotRegExp")
         || PhpLangUtil.equalsFunctionNames(fqn, "\\PHPUnit\\Framework\\Assert.assertMatchesRegularExpression")
         || PhpLangUtil.equalsFunctionNames(fqn, "\\PHPUnit\\Framework\\Assert.assertDoesNotMatchRegularExpression"))){
      Parameter firstParameter = function.getParameter(0);
      // This is an identity check, so only the first parameter, the pattern, is injected. For
      // assertRegExp($pattern, $string) the $string parameter returns null.
      if (firstParameter == param) {
        return Language.findLanguageByID("RegExp");
      }
    }
    return null;
  }
}
