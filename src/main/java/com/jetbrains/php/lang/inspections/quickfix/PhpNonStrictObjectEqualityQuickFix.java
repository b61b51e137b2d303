/*
 * Replaces a loose comparison operator with its strict form. applyFix builds a tiny PHP expression
 * around the operator with one more '=', parses it, and takes the element of the strict operator
 * type; that token replaces the original. The constructor is protected, so outside INSTANCE new
 * instances come only from subclasses or this package.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpNonStrictObjectEqualityQuickFix implements LocalQuickFix {
  public static final PhpNonStrictObjectEqualityQuickFix INSTANCE = new PhpNonStrictObjectEqualityQuickFix();

  protected PhpNonStrictObjectEqualityQuickFix() {
  }

  @Override
  @Nls
  @NotNull
  public String getName() {
    return PhpBundle.message("php.non.strict.object.equality.quick.fix.text");
  }

  @Nls
  @NotNull
  public String getFamilyName() {
    String tmp = getFamilyNameText();
    return tmp;
  }

  /**
   * Does nothing when the descriptor carries no element.
   */
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement operation = descriptor.getPsiElement();
    if (operation != null) {
      // Appending '=' turns '==' into '===' and '!=' into '!=='.
      String text = '1' + operation.getText() + '=' + "1;";
      // Any token other than opEQUAL is looked up as opNOT_IDENTICAL; the two '1' operands only
      // make the text parse, as in "1!==1;".
      PsiElement replacement = PhpPsiElementFactory.createFromText(project,
          PhpPsiUtil.isOfType(operation, PhpTokenTypes.opEQUAL) ? PhpTokenTypes.opIDENTICAL : PhpTokenTypes.opNOT_IDENTICAL, text);

      operation.replace(replacement);
    }
  }

  @Nls
  private static String getFamilyNameText() {
    return PhpBundle.message("quickfix.non.strict.object.equality");
  }
}
