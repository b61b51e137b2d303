/*
 * After a function-like lookup item is accepted, this handler may first run the parent class's
 * reference import. Then, unless the caret is inside a use list, it either steps over parentheses
 * already in the text or inserts "()" with spacing taken from the code style. It may append a
 * semicolon after a void call in a plain statement. When the function has parameters, it puts the
 * caret inside the argument list, shows parameter info and can start a parameters template.
 * Subclasses change the behaviour by overriding getFunction, shouldInsertParens and
 * shouldProcessReferenceImport.
 */
package com.jetbrains.php.completion.insert;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.AutoPopupController;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.editorActions.TabOutScopesTracker;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.jetbrains.php.completion.PhpCompletionUtil;
import com.jetbrains.php.completion.PhpLookupElement;
import com.jetbrains.php.completion.PhpSmartFunctionParametersLookupElement;
import com.jetbrains.php.completion.smartEnter.PhpSmartKeysConfiguration;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.elements.impl.StatementImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFunctionInsertHandler extends PhpReferenceInsertHandler {
  /**
   * Shared stateless instance; the constructor is protected so subclasses can create their own
   * singletons.
   */
  private static final PhpFunctionInsertHandler INSTANCE = new PhpFunctionInsertHandler();

  public static PhpFunctionInsertHandler getInstance() {
    return INSTANCE;
  }

  protected PhpFunctionInsertHandler() {
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement lookupElement) {
    Editor editor = context.getEditor();

    // The handler inserts or skips the parentheses itself, so a typed '(' must not be added on top
    // of them.
    if (context.getCompletionChar() == '(') {
      context.setAddCompletionChar(false);
    }

    if (lookupElement instanceof PhpLookupElement) {
      PsiFile file = context.getFile();
      // Minus one picks the token that ends at the caret, which is the last character of the
      // inserted name rather than whatever follows it.
      PsiElement element = file.findElementAt(editor.getCaretModel().getOffset() - 1);
      // The check compares exact classes, so subclasses of StatementImpl do not count as a simple
      // statement, and neither does a null result.
      boolean inSimpleStatement = getParentStatementClass(element) == StatementImpl.class;
      // Inside a use list only the import step runs: no parentheses, semicolon or caret movement.
      boolean notInUse = PhpUseImpl.getUseList(element) == null;

      PhpNamedElement namedElement = ((PhpLookupElement)lookupElement).getNamedElement();
      final Function function = getFunction(editor, namedElement);
      PhpType functionType = function != null ? function.getType() : null;

      // handles the reference import
      if (shouldProcessReferenceImport()) {
        // This runs before any parentheses are inserted, so the caret-relative steps below work on
        // the text left after the import.
        super.handleInsert(context, lookupElement);
      }

      if (notInUse) {
        boolean notInDocComment = PhpPsiUtil.getParentByCondition(element, true, PhpDocComment.INSTANCEOF, Statement.INSTANCEOF) == null;
        // The caret goes inside only for a known function with at least one parameter, outside doc
        // comments; for example, foo($a) leaves the caret between the parentheses, while bar()
        // leaves it after ")".
        boolean shouldMoveInsideFunctionArgumentsList = function != null && notInDocComment && function.getParameters().length > 0;

        // The name was completed in front of existing text starting with '(', so no new
        // parentheses are inserted.
        if (PhpInsertHandlerUtil.isStringAtCaret(editor, "(")) {
          //Already have '(...'
          if (PhpInsertHandlerUtil.isStringAtCaret(editor, "()")) {
            //Have '()' string at caret.
            PhpCompletionUtil.moveCaretRelativelyWithScroll(editor, 2);
            // Here the caret has moved past both characters of "()", so any semicolon is added
            // after them.
            possiblyInsertTrailingSemicolon(context, functionType, notInDocComment, inSimpleStatement, shouldMoveInsideFunctionArgumentsList);
          }
          else {
            //Inside arguments in '(...'
            PhpCompletionUtil.moveCaretRelativelyWithScroll(editor, 1);
            // Here '(' is followed by other text, so the caret moves just inside it and existing
            // arguments are kept.
            showParameterInfo(editor);
          }
        }
        else {
          // A subclass veto returns early, so no parentheses, semicolon or tab-out scope is added.
          if (!shouldInsertParens(file, function)) {
            return;
          }
          insertParenthesesCodeStyleAware(file, editor, function);
          // The semicolon is placed at the caret, which is after the inserted ")" at this point.
          possiblyInsertTrailingSemicolon(context, functionType, notInDocComment, inSimpleStatement, shouldMoveInsideFunctionArgumentsList);
          if (shouldMoveInsideFunctionArgumentsList) {
            // Steps the caret one character back, into the argument list.
            PhpCompletionUtil.moveCaretRelativelyWithScroll(editor, -1);
            showParameterInfo(editor);
            if (PhpSmartKeysConfiguration.getInstance().isSmartFunctionParametersCompletion()) {
              // The template is built from this function, and it only runs when the smart-keys
              // option is enabled.
              TemplateImpl template = PhpSmartFunctionParametersLookupElement.getTemplate(function);
              TemplateManager.getInstance(context.getProject()).startTemplate(context.getEditor(), template);
            }
          }
        }
        //Registers an empty scope at the caret for tab-out.
        TabOutScopesTracker.getInstance().registerEmptyScopeAtCaret(editor);
      }
    }
  }

  /**
   * Hook that defaults to running the reference import; the method handler turns it off.
   */
  protected boolean shouldProcessReferenceImport() {
    return true;
  }

  /**
   * A semicolon is added only outside doc comments, in a plain statement, for a function whose
   * type equals void; a null type never matches. The last flag is inverted before it is passed on.
   */
  private static void possiblyInsertTrailingSemicolon(@NotNull InsertionContext context,
                                                      @Nullable PhpType functionType,
                                                      boolean notInDocComment,
                                                      boolean inSimpleStatement,
                                                      boolean shouldMoveInsideFunctionArgumentsList) {
    if (notInDocComment && inSimpleStatement && PhpType.VOID.equals(functionType)) {
      PhpReturnKeywordInsertHandler.insertSemicolonAtCaret(context, !shouldMoveInsideFunctionArgumentsList);
    }
  }

  /**
   * Starts from the parent of the caret token, which is the reference itself, and returns the
   * class of the ancestor found with the Statement and PhpExpression conditions. It returns null
   * when the element is null or no ancestor is found.
   */
  private static Class getParentStatementClass(PsiElement element) {
    PsiElement functionReference = element != null ? element.getParent() : null;
    PsiElement parent = PhpPsiUtil.getParentByCondition(functionReference, true, Statement.INSTANCEOF, PhpExpression.INSTANCEOF);

    return parent != null ? parent.getClass() : null;
  }

  /**
   * The constructor handler always gets "()" with no space. For other handlers, a global function
   * named "array" uses the array-initializer brace setting. A global name in SPECIAL_REFERENCES
   * other than "array" gets no space, and every other name follows the method-call parentheses
   * setting. For example, with that setting on, a function in a non-global namespace gets " ()".
   */
  private void insertParenthesesCodeStyleAware(@NotNull PsiFile file, @NotNull Editor editor, @Nullable Function function) {
    boolean space = false;
    if (!(this instanceof PhpClassConstructorInsertHandler)) {
      String name = function != null ? function.getName() : "";
      String namespaceName = function != null ? function.getNamespaceName() : "";
      boolean global = PhpLangUtil.isFqn(namespaceName) && PhpLangUtil.isGlobalNamespaceFQN(namespaceName);
      boolean array = global && PhpLangUtil.equalsFunctionNames("array", name);
      if (array || !global || !SPECIAL_REFERENCES.contains(name)) {
        CommonCodeStyleSettings settings = CodeStyle.getLanguageSettings(file, PhpLanguage.INSTANCE);
        space = array ? settings.SPACE_BEFORE_ARRAY_INITIALIZER_LBRACE
                      : settings.SPACE_BEFORE_METHOD_CALL_PARENTHESES;
      }
    }

    // The helper also commits the document, so the PSI matches the text before the caret-based
    // steps that follow.
    PhpInsertHandlerUtil.insertStringAtCaret(editor, space ? " ()" : "()");
  }

  @Nullable
  protected Function getFunction(Editor editor, PhpNamedElement element) {
    if (element instanceof Function) {
      return (Function)element;
    }
    else if (element instanceof PhpUse && PhpUseImpl.isOfFunction(((PhpUse)element))) {
      PhpReference reference = ((PhpUse)element).getTargetReference();
      if (reference != null) {
        PsiElement function = reference.resolve();
        if (function instanceof Function) {
          return (Function)function;
        }
      }
    }
    return null;
  }

  /**
   * Hook that defaults to always inserting parentheses.
   */
  protected boolean shouldInsertParens(@NotNull PsiFile file, @Nullable Function function) {
    return true;
  }

  /**
   * Asks the auto-popup controller to show parameter info at the current caret; this needs an
   * editor that belongs to a project.
   */
  public static void showParameterInfo(Editor editor) {
    Project project = editor.getProject();
    assert project != null;
    AutoPopupController.getInstance(project).autoPopupParameterInfo(editor, null);
  }
}
