/*
 * Runs the PHP introduce-variable refactoring inline in the editor, with the variable name edited
 * in place. createFieldToStartTemplateOn runs the refactoring, takes the assignment it inserted
 * and stores that assignment's left-hand Variable in myIntroducedVariable. getCaretOffset and
 * getVariable read that field later, so the template must be started before they are called.
 * Rename ranges come from PhpRefactoringUtil, and caret and highlight offsets are shifted one
 * character past the leading '$'.
 */
package com.jetbrains.php.refactoring.introduce.introduceVariable;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;
import com.jetbrains.php.refactoring.introduce.PhpBaseInplaceIntroducer;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpVariableInplaceIntroducer extends PhpBaseInplaceIntroducer<Variable, PhpIntroduceVariableSettings> {
  /**
   * Evaluates to 1, the width of the '$' that starts every PHP variable name, so offsets can skip
   * it.
   */
  private static final int DOLLAR_PREFIX_LEN = "$".length();
  /**
   * Set only in createFieldToStartTemplateOn; it stays null until then, and getCaretOffset would
   * throw on it.
   */
  private Variable myIntroducedVariable;

  public PhpVariableInplaceIntroducer(@NotNull PhpIntroduceVariableHandler handler, @NotNull PhpIntroduceContext context, @NotNull PhpIntroduceVariableSettings settings) {
    super(handler, context, settings);
  }

  @Nullable
  @Override
  protected Variable createFieldToStartTemplateOn(boolean replaceAll, final String @NotNull [] names) {
    // The introduced element is expected to hold the new assignment as a direct child; the asserts
    // below stop early if it does not.
    AssignmentExpression assignment = PsiTreeUtil.getChildOfType(runRefactoring().getIntroducedElement(), AssignmentExpression.class);
    assert assignment != null;
    final Variable variable = ObjectUtils.tryCast(assignment.getVariable(), Variable.class);
    assert variable != null;
    myIntroducedVariable = variable;
    return variable;
  }

  @NotNull
  @Override
  protected TextRange getRangeToRename(@NotNull PsiElement element) {
    // The whole element, from 0 to its text length, is passed as the starting range and narrowed
    // by the utility.
    return PhpRefactoringUtil.getVariableIdentifierRange(new TextRange(0, element.getTextLength()), element);
  }

  @NotNull
  @Override
  protected TextRange getRangeToRename(@NotNull PsiReference reference) {
    // The same narrowing as the element overload, starting from the reference's own range inside
    // its element.
    return PhpRefactoringUtil.getVariableIdentifierRange(reference.getRangeInElement(), reference.getElement());
  }

  @Override
  protected int adjustHighlightsStartOffset(int startOffset) {
    // A highlight at offset 10 on "$name" moves to 11 and so covers only "name".
    return startOffset + DOLLAR_PREFIX_LEN;
  }

  @Override
  protected String @NotNull [] suggestNames(boolean replaceAll, @Nullable Variable variable) {
    // Suggestions do not depend on replaceAll or on the variable; they come from the context and
    // the elements already occupied in it.
    return new PhpIntroduceVariableNameSuggestionProvider(myContext, PhpIntroduceVariableHandler.getOccupiedElements(myContext)).getSuggestedNames();
  }

  @Override
  protected int getCaretOffset() {
    // The caret lands just after the '$' of the introduced variable.
    return myIntroducedVariable.getTextOffset() + DOLLAR_PREFIX_LEN;
  }

  @Nullable
  @Override
  protected Variable getVariable() {
    return myIntroducedVariable;
  }
}
