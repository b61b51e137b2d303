/*
 * Drives the in-place form of introduce parameter. It runs the refactoring once to create the
 * parameter and keeps that parameter as the template target. It renames the identifier in
 * declarations and references while leaving the leading '$' out of the edited and highlighted
 * ranges. After the name is accepted, performIntroduce adds the new value as the last argument at
 * each call site of the enclosing function. The myIntroducedParameter field is set by
 * createFieldToStartTemplateOn, and getVariable, getCaretOffset and performIntroduce read it
 * afterwards.
 */
package com.jetbrains.php.refactoring.introduce.introduceParameter;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;
import com.jetbrains.php.refactoring.introduce.PhpBaseInplaceIntroducer;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;
import com.jetbrains.php.refactoring.introduce.introduceVariable.PhpIntroduceVariableHandler;
import com.jetbrains.php.refactoring.introduce.introduceVariable.PhpIntroduceVariableNameSuggestionProvider;
import com.jetbrains.php.refactoring.introduce.introduceVariable.PhpIntroduceVariableSettings;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpParameterInplaceIntroducer
  extends PhpBaseInplaceIntroducer<Parameter, PhpIntroduceVariableSettings> {
  /**
   * Width of the '$' that starts a PHP variable name; offsets are shifted by it so editing begins
   * at the identifier itself.
   */
  private static final int DOLLAR_PREFIX_LEN = 1;
  private Parameter myIntroducedParameter;

  public PhpParameterInplaceIntroducer(@NotNull PhpIntroduceVariableHandler handler,
                                       @NotNull PhpIntroduceContext context,
                                       @NotNull PhpIntroduceVariableSettings settings) {
    super(handler, context, settings);
  }

  @Override
  protected @NotNull Parameter createFieldToStartTemplateOn(boolean replaceAll, String @NotNull [] names) {
    // The refactoring runs here, before the template starts, and its result must be a Parameter or
    // the assert below fails.
    Parameter parameter = ObjectUtils.tryCast(runRefactoring().getIntroducedElement(), Parameter.class);
    assert parameter != null;
    myIntroducedParameter = parameter;
    return parameter;
  }

  protected @NotNull TextRange getRangeToRename(@NotNull PsiElement scope) {
    // Searches the whole text of the scope, from 0 to its length, for the variable identifier's
    // range.
    TextRange range = PhpRefactoringUtil.getVariableIdentifierRange(new TextRange(0, scope.getTextLength()), scope);
    return range;
  }

  protected @NotNull TextRange getRangeToRename(@NotNull PsiReference ref) {
    // Narrows the reference's own range in its element to just the variable identifier.
    TextRange range = PhpRefactoringUtil.getVariableIdentifierRange(ref.getRangeInElement(), ref.getElement());
    return range;
  }

  /**
   * Moves highlight starts past the '$', so a highlight starting at 10 begins at 11.
   */
  protected int adjustHighlightsStartOffset(int startOffset) {
    return startOffset + DOLLAR_PREFIX_LEN;
  }

  @Override
  protected String @NotNull [] suggestNames(boolean replaceAll, @Nullable Parameter variable) {
    // Names already used in the context are passed as occupied, so the suggestions are the same as
    // for introduce variable.
    return new PhpIntroduceVariableNameSuggestionProvider(myContext, PhpIntroduceVariableHandler.getOccupiedElements(myContext))
      .getSuggestedNames();
  }

  /**
   * Needs createFieldToStartTemplateOn to have run first; for a parameter at offset 40 the caret
   * goes to 41, just after '$'.
   */
  protected int getCaretOffset() {
    return myIntroducedParameter.getTextOffset() + DOLLAR_PREFIX_LEN;
  }

  protected boolean ensureValid() {
    return true;
  }

  @Override
  protected @Nullable Parameter getVariable() {
    return myIntroducedParameter;
  }

  @Override
  protected void performIntroduce() {
    // The owning function is the nearest Function ancestor; with none there are no call sites to
    // update and nothing is done.
    Function function = (Function) PhpPsiUtil.getParentByCondition(myIntroducedParameter, Function.INSTANCEOF);
    if (function == null) {
      return;
    }
    // Find usages
    Collection<PsiReference> occurrences = ReferencesSearch.search(function).findAll();

    // Holds argument positions that receive the transferred value; for a function that now has 3
    // parameters the only entry is index 2.
    IntSet lastArgument = new IntOpenHashSet();
    // Append transferred value at last
    lastArgument.add(function.getParameters().length - 1);
    // Call sites are changed inside one write action, and all occurrences are found before it
    // starts.
    ApplicationManager.getApplication().runWriteAction(() -> {
      // Introduce parameter to all function call
      PhpIntroduceParameterHandler.processUsages(myProject, myContext, occurrences, Collections.emptyMap(), Collections.emptyMap(), function, lastArgument, myInsertedName);
    });
  }
}
