/*
 * Shared logic for inspections that report an unnecessary cast: subclasses name the cast token and
 * the equivalent global function, and doCheck decides whether an element is such a cast. The cast
 * operator or the function name is highlighted, and the shared quick fix replaces the whole
 * expression with its operand or first argument.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.codeStyle.PhpUnnecessaryParenthesesInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpUnnecessaryCastInspectionBase extends PhpInspection {
  public static final LocalQuickFix QUICK_FIX = new PhpUnwrapCastQuickFix();

  protected abstract IElementType getOperationType();

  protected abstract String getFunctionCallName();

  /**
   * Nothing is registered when getCastElement returns null; a match is shown like an unused symbol
   * and carries the shared unwrap fix.
   */
  protected void doCheck(ProblemsHolder holder, @NotNull PsiElement element) {
    PsiElement castElement = getCastElement(element);
    if (castElement != null) {
      holder.registerProblem(castElement,
                             PhpBundle.message("inspection.message.unnecessary.cast.to." +
                                               "string", StringUtil.trimStart(StringUtil.trimEnd(element.getText(), "("), ")")),
                             ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                             QUICK_FIX);
    }
  }

  @Nullable
  private PsiElement getCastElement(@NotNull PsiElement element) {
    // A unary expression matches only when its operator is the subclass's cast token, e.g.
    // (bool)$x for opBOOLEAN_CAST, and that operator is the element returned.
    if (element instanceof UnaryExpression && PhpPsiUtil.isOfType(((UnaryExpression)element).getOperation(), getOperationType())) {
      return ((UnaryExpression)element).getOperation();
    }

    // For a call such as boolval($x), only a global call with that name matches; its name node is
    // returned, or null if the call has none.
    if (element instanceof FunctionReference &&
        PhpCodeInsightUtil.isGlobalFunctionCallWithName((FunctionReference)element, getFunctionCallName())) {
      ASTNode nameNode = ((FunctionReference)element).getNameNode();
      return nameNode != null ? nameNode.getPsi() : null;
    }

    return null;
  }

  private static class PhpUnwrapCastQuickFix implements LocalQuickFix {
    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.unwrap.cast");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The highlighted element is the cast operator or the function name, so its parent is the
      // expression to unwrap.
      PsiElement element = descriptor.getStartElement().getParent();
      if (element instanceof UnaryExpression) {
        PhpPsiElement value = ((UnaryExpression)element).getValue();
        if (value != null) {
          PsiElement replacedValue = element.replace(value);
          // Unwrapping (bool)($a) leaves ($a); those parentheses are removed too when the
          // parentheses inspection finds them unnecessary in their new place.
          if (replacedValue instanceof ParenthesizedExpression &&
              PhpUnnecessaryParenthesesInspection.isParensUnnecessary((ParenthesizedExpression)replacedValue)) {
            replacedValue.replace(((ParenthesizedExpression)replacedValue).unparenthesize());
          }
        }
      }
      else if (element instanceof FunctionReference) {
        // For boolval($x) the call becomes its first argument; a call with no argument is left
        // unchanged.
        PsiElement parameter = ((FunctionReference)element).getParameter(0);
        if (parameter != null) {
          element.replace(parameter);
        }
      }
    }
  }
}
