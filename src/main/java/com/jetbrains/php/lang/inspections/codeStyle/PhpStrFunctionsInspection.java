package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * From PHP 8.0 on, "strpos($haystack, $needle) === 0" reads better as "str_starts_with($haystack, $needle)" and
 * "strpos($haystack, $needle) !== false" as "str_contains($haystack, $needle)" (and the negated forms as their
 * negations). Reports such comparisons with a fix that rewrites them.
 */
public class PhpStrFunctionsInspection extends PhpInspection {

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP800;
  }

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpBinaryExpression(BinaryExpression expression) {
        String replacement = getReplacement(expression);
        if (replacement != null) {
          // Strips a leading "!" and the argument list: "!str_contains($h, $n)" gives
          // "str_contains".
          String function = replacement.substring(replacement.startsWith("!") ? 1 : 0, replacement.indexOf('('));
          holder.registerProblem(expression, PhpBundle.message("inspection.message.can.be.replaced.with.str.function", function),
                                 new PhpReplaceWithStrFunctionQuickFix(function));
        }
      }
    };
  }

  /** Whether the element is the number literal written as given ("0", "1.0"...). */
  public static boolean isNumber(@Nullable PsiElement element, @NotNull String number) {
    // Compares the literal text exactly, so "00" or "0.0" does not match "0".
    return element != null && PsiUtilCore.getElementType(element) == PhpElementTypes.NUMBER && number.equals(element.getText());
  }

  private static boolean isFalse(@Nullable PsiElement element) {
    // PHP constant names like false are case-insensitive, so "FALSE" matches too.
    return element instanceof ConstantReference && "false".equalsIgnoreCase(((ConstantReference)element).getName());
  }

  /** The str_* call that means the same as the comparison, or null when it is not a strpos() comparison of that kind. */
  private static @Nullable String getReplacement(@NotNull BinaryExpression expression) {
    IElementType operation = expression.getOperationType();
    // Loose "==" is not handled: "strpos(...) == 0" is also true when strpos() returns false.
    if (operation != PhpTokenTypes.opIDENTICAL && operation != PhpTokenTypes.opNOT_IDENTICAL) return null;
    PsiElement left = expression.getLeftOperand();
    PsiElement right = expression.getRightOperand();
    // strpos() may be on either side: "0 === strpos($h, $n)" matches too.
    FunctionReference call = asStrpos(left) != null ? asStrpos(left) : asStrpos(right);
    PsiElement other = call == left ? right : left;
    // Exactly two arguments; a third offset argument has no str_* counterpart.
    if (call == null || call.getParameters().length != 2) return null;
    // Arguments are copied as source text, so the rewrite keeps them verbatim.
    String arguments = "(" + call.getParameters()[0].getText() + ", " + call.getParameters()[1].getText() + ")";
    boolean identical = operation == PhpTokenTypes.opIDENTICAL;
    // Position 0 means the haystack starts with the needle; "!== 0" yields the negation.
    if (isNumber(other, "0")) return (identical ? "" : "!") + "str_starts_with" + arguments;
    // "!== false" means the needle was found anywhere; "=== false" yields the negation.
    if (isFalse(other)) return (identical ? "!" : "") + "str_contains" + arguments;
    return null;
  }

  private static @Nullable FunctionReference asStrpos(@Nullable PsiElement element) {
    // Method calls named strpos are excluded; only the global function counts.
    return element instanceof FunctionReference && !(element instanceof MethodReference) &&
           "strpos".equalsIgnoreCase(((FunctionReference)element).getName()) ? (FunctionReference)element : null;
  }

  private static final class PhpReplaceWithStrFunctionQuickFix implements LocalQuickFix {
    private final String myFunction;

    private PhpReplaceWithStrFunctionQuickFix(@NotNull String function) {
      myFunction = function;
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("php.replace.with", myFunction + "()");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The fix recomputes the replacement from the current tree.
      if (!(descriptor.getPsiElement() instanceof BinaryExpression)) return;
      String replacement = getReplacement((BinaryExpression)descriptor.getPsiElement());
      if (replacement == null) return;
      // A negated replacement parses as a unary expression, otherwise as a function call; the ";"
      // completes it as a statement.
      PsiElement newExpression = replacement.startsWith("!")
                                 ? PhpPsiElementFactory.createPhpPsiFromText(project, com.jetbrains.php.lang.psi.elements.UnaryExpression.class, replacement + ";")
                                 : PhpPsiElementFactory.createPhpPsiFromText(project, FunctionReference.class, replacement + ";");
      descriptor.getPsiElement().replace(newExpression);
    }
  }
}
