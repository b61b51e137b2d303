/*
 * Flags unbalanced parentheses inside PHP string literals that are injected into Blade directive
 * parameter content. The visitor skips a literal unless its top-level file is Blade, it has an
 * injection host, and the host token at the literal's start is directive parameter content.
 * checkParentheses then scans the literal's text, and any error is registered as an empty range at
 * the offending offset.
 */
package com.jetbrains.php.blade.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.php.blade.BladeBundle;
import com.jetbrains.php.blade.BladeLanguage;
import com.jetbrains.php.blade.psi.BladeTokenTypes;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class BladeUnpairedParenthesesInStringLiteralInspection extends BladeInspection {

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder,
                                        final boolean isOnTheFly,
                                        @NotNull LocalInspectionToolSession session) {

    return new PhpElementVisitor() {
      @Override
      public void visitPhpStringLiteralExpression(StringLiteralExpression expression) {
        final InjectedLanguageManager injectionManager = InjectedLanguageManager.getInstance(expression.getProject());

        final PsiFile topLevelFile = injectionManager.getTopLevelFile(expression);
        if (BladeLanguage.INSTANCE != topLevelFile.getLanguage()) {
          return;
        }

        final PsiLanguageInjectionHost injectionHost = injectionManager.getInjectionHost(expression);
        if (injectionHost == null) {
          return;
        }
        // Maps the literal's start into the host file, then into the host, to find the Blade token that holds it.
        final int hostOffset = injectionManager.injectedToHost(expression, expression.getTextOffset());
        // findElementAt expects an offset relative to the host, so the host's start offset is
        // subtracted from the file offset.
        final PsiElement hostElement = injectionHost.findElementAt(hostOffset - injectionHost.getTextRange().getStartOffset());

        if (BladeTokenTypes.DIRECTIVE_PARAMETER_CONTENT != PsiUtilCore.getElementType(hostElement)) {
          return;
        }

        // The index counts from the start of the expression text, quotes included, which is also
        // the frame the TextRange below is relative to.
        final int invalidParenIndex = checkParentheses(expression.getText());
        if (invalidParenIndex >= 0) {
          // The zero-length range marks a single position inside the literal, not a span.
          holder.registerProblem(
            expression,
            new TextRange(invalidParenIndex, invalidParenIndex),
            BladeBundle.message("inspection.unpaired.parentheses.in.string.literals"),
            LocalQuickFix.EMPTY_ARRAY
          );
        }
      }
    };
  }

  /**
   * Returns the index of the first ')' that has no open '(' before it. Otherwise, if any '(' is
   * still open at the end, it returns the index of the last parenthesis of either kind; it returns
   * -1 when the text is balanced. Examples: "a)(" gives 1, "f(x" gives 1, "(a)" gives -1.
   */
  private static int checkParentheses(@NotNull String text) {
    int level = 0;
    int errorIndex = -1;
    for (int i = 0; i < text.length(); ++i) {
      if ('(' == text.charAt(i)) {
        ++level;
        errorIndex = i;
      } else if (')' == text.charAt(i)) {
        errorIndex = i;
        if (0 == level) {
          return errorIndex;
        }
        --level;
      }
    }

    return 0 == level ? -1 : errorIndex;
  }
}
