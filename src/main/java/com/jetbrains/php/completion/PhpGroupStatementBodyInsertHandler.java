/*
 * Completes the try and finally keywords with an empty brace body and leaves the caret on a new,
 * indented line inside it. handleInsert finds the statement that holds the inserted keyword and
 * replaces it with a template statement. It then flushes the pending PSI edits to the document and
 * moves the caret past the body's opening brace. There it inserts a line break and adjusts the
 * line's indent. The two shared instances differ only in the template statement they build.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.jetbrains.php.completion.insert.PhpInsertHandlerUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Finally;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Try;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * InsertHandler which automatically inserts a group statement body for {@code try} and {@code finally} statements.
 */
abstract class PhpGroupStatementBodyInsertHandler implements InsertHandler<LookupElement> {

  public static final InsertHandler<LookupElement> TRY_INSTANCE = new PhpGroupStatementBodyInsertHandler() {
    @Override
    protected @NotNull Statement createEmptyStatementWithBody(@NotNull Project project) {
      return PhpPsiElementFactory.createPhpPsiFromText(project, Try.class, "try { }");
    }
  };

  public static final InsertHandler<LookupElement> FINALLY_INSTANCE = new PhpGroupStatementBodyInsertHandler() {
    @Override
    protected @NotNull Statement createEmptyStatementWithBody(@NotNull Project project) {
      // The text needs a try part to parse; asking for the Finally class returns the finally
      // element from it, not the whole try statement.
      return PhpPsiElementFactory.createPhpPsiFromText(project, Finally.class, "try { } finally {}");
    }
  };

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    // A null body means nothing was replaced, so the caret and text are left as they are.
    PsiElement body = addBodyToInsertedStatement(context);
    if (body == null) return;
    insertEnterInsideBody(context, body);
  }

  private @Nullable PsiElement addBodyToInsertedStatement(@NotNull InsertionContext context) {
    PsiElement insertedStatement = PhpPsiUtil.getParentByCondition(context.getFile().findElementAt(context.getStartOffset()), false, Statement.INSTANCEOF);
    // A statement that already has a group statement child is not replaced, so an existing body is
    // never overwritten.
    if (insertedStatement == null || PhpPsiUtil.getChildOfType(insertedStatement, PhpElementTypes.GROUP_STATEMENT) != null) {
      return null;
    }

    // replace returns the element actually placed in the tree, and only that copy can yield the
    // body that is used next.
    PsiElement statementWithGroupStatementBody = insertedStatement.replace(createEmptyStatementWithBody(context.getProject()));
    if (statementWithGroupStatementBody == null) return null;

    // The PSI edit must reach the document before the editor works on it; without this, the caret
    // offsets below would refer to stale text.
    PsiDocumentManager.getInstance(context.getProject()).doPostponedOperationsAndUnblockDocument(context.getDocument());
    return PhpPsiUtil.getChildOfType(statementWithGroupStatementBody, PhpElementTypes.GROUP_STATEMENT);
  }

  /**
   * Create statement with group statement inside.
   *
   * @see #addBodyToInsertedStatement(InsertionContext)
   */
  protected abstract @NotNull Statement createEmptyStatementWithBody(@NotNull Project project);

  /**
   * Insert {@code \n} after the opening brace of {@code body} and adjust the indent of the caret line.
   */
  private static void insertEnterInsideBody(@NotNull InsertionContext context, @NotNull PsiElement body) {
    Editor editor = context.getEditor();
    // The body's first child is taken as the opening brace, so the caret lands just after it.
    editor.getCaretModel().moveToOffset(body.getFirstChild().getTextRange().getEndOffset());
    PhpInsertHandlerUtil.insertStringAtCaret(editor, "\n");
    CodeStyleManager codeStyleManager = CodeStyleManager.getInstance(context.getProject());
    codeStyleManager.adjustLineIndent(editor.getDocument(), editor.getCaretModel().getOffset());
  }
}
