/*
 * Reports a modifier letter as redundant when it has a descriptor and that descriptor says the
 * letter cannot change the pattern's meaning. The problem is shown like an unused symbol over the
 * letter's own one-character range and offers a fix that removes it.
 */
package com.jetbrains.php.lang.inspections.regexp;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.TextRange;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import java.util.List;

import org.intellij.lang.regexp.psi.RegExpPattern;
import org.jetbrains.annotations.NotNull;

public class PhpRegExpRedundantModifierInspection extends PhpRegExpModifierInspectionBase {
  @Override
  protected void doCheck(@NotNull ProblemsHolder holder, @NotNull List<Character> phpRegExpModifiers,
                         @NotNull Character modifier,
                         @NotNull TextRange textRange,
                         @NotNull StringLiteralExpression expression,
                         @NotNull RegExpPattern pattern) {

    // containsKey first ensures that letters with no descriptor are ignored.
    if (regExpModifiers.containsKey(modifier) && regExpModifiers.get(modifier).modifierIsRedundant(pattern, phpRegExpModifiers)) {
      holder.registerProblem(expression,
                             PhpBundle.message("inspection.php.redundant.modifier", modifier),
                             ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                             textRange,
                             new PhpRemoveRegExpModifierQuickFix(modifier));
    }
  }
}
