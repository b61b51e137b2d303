package com.jetbrains.php.refactoring.extractMethod;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An expression to extract: the new function returns it (or, when its outputs are passed by
 * reference, just evaluates it).
 */
public class PhpExtractMethodExpressionCodeFragment extends PhpExtractMethodCodeFragment {
  @NotNull private final PsiElement myExpression;
  /**
   * Defaults to false, so the body returns the expression until the caller sets otherwise.
   */
  private boolean myPassOutputByRefParam;

  public PhpExtractMethodExpressionCodeFragment(@NotNull PsiFile file, @NotNull PhpScopeHolder scopeHolder, @NotNull PsiElement expression) {
    super(file, scopeHolder);
    myExpression = expression;
  }

  public void setPassOutputByRefParam(boolean passOutputByRefParam) {
    myPassOutputByRefParam = passOutputByRefParam;
  }

  @NotNull
  public PsiElement getExpression() {
    return myExpression;
  }

  @Override
  public int getStartOffset() {
    return myExpression.getTextRange().getStartOffset();
  }

  @Override
  public int getEndOffset() {
    return myExpression.getTextRange().getEndOffset();
  }

  @Override
  public String generateCodeText() {
    String text = extractText();
    // E.g. the expression $a + $b becomes "return $a + $b;", or "$a + $b;" when outputs go by
    // reference.
    return myPassOutputByRefParam ? text + ";" : "return " + text + ";";
  }

  @Override
  public PsiElement getStartStatement() {
    return myExpression;
  }

  @Override
  public PsiElement getEndStatement() {
    return myExpression;
  }

  @NotNull
  @Override
  public Collection<String> suggestMethodNames() {
    List<String> result = new ArrayList<>();
    // A function call suggests its own name, e.g. foo($x) suggests "foo"; other expressions
    // suggest nothing.
    if (myExpression instanceof FunctionReference) {
      String name = ((FunctionReference)myExpression).getName();
      if (name != null && !name.isEmpty()) result.add(name);
    }
    return result;
  }

  @NotNull
  @Override
  public TextRange getTextRange() {
    return myExpression.getTextRange();
  }

  @Nullable
  @Override
  public PsiElement getPlace() {
    return myExpression;
  }

  @Override
  public boolean isValid() {
    return myExpression.isValid();
  }

  @NotNull
  @Override
  public String render() {
    return PhpIntroduceBaseHandler.getTrimmedText(myExpression);
  }

  @Override
  @Nullable
  public PhpExtractMethodExpressionCodeFragment restoreFragment(@NotNull PsiFile file) {
    // Looks in the given file for the same kind of element at the old start offset. It counts as
    // the same code only if it also ends at the old end offset; otherwise null.
    PsiElement expression = PsiTreeUtil.findElementOfClassAtOffset(file, getStartOffset(), myExpression.getClass(), true);
    if (expression == null || expression.getTextRange().getEndOffset() != getEndOffset()) return null;
    // Null when the expression is not inside a scope holder.
    PhpScopeHolder scopeHolder = PhpPsiUtil.getParentByCondition(expression, PhpScopeHolder.INSTANCE_OF);
    return scopeHolder == null ? null : new PhpExtractMethodExpressionCodeFragment(file, scopeHolder, expression);
  }
}
