/*
 * Runs the PHP introduce-variable refactoring as the "var" postfix template. The expression chosen
 * by the selector is first selected in the editor, and the handler is then invoked with that
 * editor and the file. In unit-test mode a handler subclass replaces the interactive presenter
 * with fixed settings, so the refactoring completes without user input.
 */
package com.jetbrains.php.postfixCompletion;

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelector;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateWithExpressionSelector;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.introduce.inplace.OccurrencesChooser;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;
import com.jetbrains.php.refactoring.introduce.introduceVariable.PhpIntroduceVariableHandler;
import com.jetbrains.php.refactoring.introduce.introduceVariable.PhpIntroduceVariablePresenter;
import com.jetbrains.php.refactoring.introduce.introduceVariable.PhpIntroduceVariableSettings;

import org.jetbrains.annotations.NotNull;

public class PhpIntroduceVarPostfixTemplate extends PostfixTemplateWithExpressionSelector {

  public PhpIntroduceVarPostfixTemplate() {
    // Uses the selector that offers every expression at the caret, so each of several nested
    // expressions can become the variable's value.
    this("var", "$name = expr", PhpPostfixUtils.selectorAllExpressionsWithCurrentOffset());
  }

  protected PhpIntroduceVarPostfixTemplate(@NotNull String name, @NotNull String example, @NotNull PostfixTemplateExpressionSelector selector) {
    super(null, name, example, selector, null);
  }

  @Override
  protected void expandForChooseExpression(@NotNull PsiElement expression, @NotNull Editor editor) {
    @NotNull PhpIntroduceVariableHandler handler = getHandler();
    // The selection spans the chosen expression's full text range before the handler runs. The
    // handler itself gets a null data context.
    editor.getSelectionModel().setSelection(expression.getTextRange().getStartOffset(), expression.getTextRange().getEndOffset());
    handler.invoke(expression.getProject(), editor, expression.getContainingFile(), null);
  }

  private PhpIntroduceVariableHandler getHandler() {
    // The stub handler is chosen only when the application is in unit-test mode; otherwise a new
    // plain handler is created on each expansion.
    return ApplicationManager.getApplication().isUnitTestMode() ? getMockHandlerForTestMode() : new PhpIntroduceVariableHandler();
  }

  /**
   * The stub presenter shows nothing and reports an OK exit. Its settings replace no other
   * occurrences, do not embed the variable, and name it "test".
   */
  protected PhpIntroduceVariableHandler getMockHandlerForTestMode() {
    return new PhpIntroduceVariableHandler() {
      @NotNull
      @Override
      protected PhpIntroduceVariablePresenter getPresenter(PhpIntroduceContext context) {
        return new PhpIntroduceVariablePresenter(null, this, context) {
          @Override public void show() {}

          @Override
          public PhpIntroduceVariableSettings getSettings() {
            return new PhpIntroduceVariableSettings() {
              @Override
              public OccurrencesChooser.BaseReplaceChoice getReplaceChoice() {
                return OccurrencesChooser.ReplaceChoice.NO;
              }

              @Override
              public boolean isEmbedVariable() {
                return false;
              }

              @Override
              public String getName() {
                return "test";
              }
            };
          }

          @Override
          public boolean isOkExit() {
            return true;
          }
        };
      }
    };
  }
}
