/*
 * Unwraps a function call or `new` expression whose argument list holds exactly one argument,
 * replacing the whole call with that argument. If the caret element is the closing parenthesis of
 * such a call, adjustElementToTheLeft first moves it to the root of the argument before that
 * parenthesis. isApplicableTo, getDescription and doUnwrap all apply that adjustment before their
 * own work. doUnwrap asks the context to extract the argument beside the call, then delete the
 * call.
 */
package com.jetbrains.php.refactoring.unwrap;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.ParameterList;

import org.jetbrains.annotations.NotNull;

public class PhpCallArgumentUnwrapper extends PhpUnwrapper {
  /**
   * Matches the nodes whose argument lists this unwrapper handles: function references and new
   * expressions.
   */
  private static final Condition<PsiElement> IS_APPLICABLE_EXPRESSION = element -> element instanceof FunctionReference || element instanceof NewExpression;

  public PhpCallArgumentUnwrapper() {
    // The description passed up is empty because getDescription builds the shown text per element.
    super("");
  }

  @NotNull
  private static PsiElement adjustElementToTheLeft(PsiElement element) {
    if (PhpPsiUtil.isOfType(element, PhpTokenTypes.chRPAREN) && IS_APPLICABLE_EXPRESSION.value(element.getParent())) {
      final PsiElement prevSibling = element.getPrevSibling();
      if (prevSibling != null) {
        // The offset of ")" minus one lands on the leaf ending the last argument, so `f($a)` with
        // the caret on ")" resolves to the leaf of `$a`.
        final PsiElement argument = prevSibling.getContainingFile().findElementAt(element.getTextOffset() - 1);
        if (argument != null) {
          // Climbs from that leaf to the ancestor directly under the ParameterList, so a nested
          // expression such as `$a->b()` yields the whole argument.
          final PsiElement argumentRootElement = PhpPsiUtil.getParentByCondition(argument, given -> given.getParent() instanceof ParameterList);
          if (argumentRootElement != null) return argumentRootElement;
        }
      }
    }
    return element;
  }

  @Override
  public boolean isApplicableTo(@NotNull PsiElement element) {
    element = adjustElementToTheLeft(element);
    final PsiElement parent = element.getParent();
    if (parent instanceof ParameterList) {
      final ParameterList parameterList = (ParameterList)parent;
      // Only a single argument qualifies; `f($a, $b)` is rejected since there is no one expression
      // to keep in place of the call.
      if (parameterList.getParameters().length == 1 && IS_APPLICABLE_EXPRESSION.value(parameterList.getParent())) {
        return true;
      }
    }
    return false;
  }

  @Override
  @NotNull
  public String getDescription(@NotNull PsiElement element) {
    String text = adjustElementToTheLeft(element).getText();
    // A 25-character argument becomes its first 17 characters plus "...", 20 in total; text of 20
    // characters or fewer is shown whole.
    if (text.length() > 20) text = text.substring(0, 17) + "...";
    return PhpBundle.message("unwrap.method", text);
  }

  @Override
  protected void doUnwrap(PsiElement element, Context context) throws IncorrectOperationException {
    element = adjustElementToTheLeft(element);
    // The argument is extracted before the call is deleted, because the argument lives inside the
    // call's subtree.
    final PsiElement functionReference = PhpPsiUtil.getParentByCondition(element, IS_APPLICABLE_EXPRESSION);
    context.extractElement(element, functionReference);
    context.delete(functionReference);
  }
}
