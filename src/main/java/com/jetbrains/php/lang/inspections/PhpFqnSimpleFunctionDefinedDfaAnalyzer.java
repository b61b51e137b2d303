package com.jetbrains.php.lang.inspections;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.PhpLangUtil;
import org.jetbrains.annotations.Nullable;

/**
 * The defined/undefined facts of calls like function_exists('foo'), class_exists('A\B') or defined('X'), with the
 * argument taken as a fully qualified name ("\foo", "\A\B", "\X"), so that the facts match the FQN of the
 * references they are checked against.
 */
public class PhpFqnSimpleFunctionDefinedDfaAnalyzer extends PhpSimpleFunctionDefinedDFAnalyzer {
  public PhpFqnSimpleFunctionDefinedDfaAnalyzer(String... functionNames) {
    super(functionNames);
  }

  @Override
  protected @Nullable String toString(PsiElement parameter) {
    String name = super.toString(parameter);
    // Blank or null names are returned unchanged; others are trimmed and made fully qualified, so
    // "foo" becomes "\foo".
    return StringUtil.isEmptyOrSpaces(name) ? name : PhpLangUtil.toFQN(name.trim());
  }
}
