/*
 * Supplies the shared base for PHP Enter-key handlers: each subclass decides in beforeEnter
 * whether to edit the document itself, and reports through getNextAction what should happen
 * afterwards. The static indentLine helper re-indents a single line inside a write action.
 * CommentInserter lets a caller add several lines one after another at the caret, tracking which
 * line it is on and committing the document only when something was inserted.
 */
package com.jetbrains.php.lang.editor.enterHandlers;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;

import org.jetbrains.annotations.NotNull;

public abstract class PhpEnterHandlerBase implements PhpTokenTypes {

  /**
   * Handles a press of Enter.
   *
   * @param file       current file
   * @param editor     current editor
   * @param dataContext data context from event
   * @param project    current project
   * @param document   current document
   * @param lineNumber line on which the caret is
   * @param caret      offset of current caret position
   * @param elementAt  element where an event took place
   */
  public abstract boolean beforeEnter(@NotNull PsiFile file,
                                      @NotNull Editor editor,
                                      @NotNull DataContext dataContext,
                                      @NotNull Project project,
                                      @NotNull Document document,
                                      int lineNumber,
                                      int caret,
                                      @NotNull PsiElement elementAt);

  /**
   * Tells the caller how to continue once beforeEnter has run; the handlers in this package return
   * Stop.
   */
  public abstract EnterHandlerDelegate.Result getNextAction();

  /**
   * Returns -1 for a line outside the document; otherwise it returns the offset that
   * CodeStyleManager.adjustLineIndent gives back for that line's start offset.
   */
  protected static int indentLine(@NotNull Project project, @NotNull final Document document, final int lineNumber) {
    if (lineNumber < 0 || lineNumber >= document.getLineCount()) {
      return -1;
    }

    // One-element array, because the lambda cannot assign to a captured local variable.
    final int[] offset = new int[1];

    // Changing indentation modifies the document, so it must run inside a write action.
    ApplicationManager.getApplication().runWriteAction((Runnable)() -> offset[0] = CodeStyleManager.getInstance(project).adjustLineIndent(document, document.getLineStartOffset(lineNumber)));
    return offset[0];
  }

  /**
   * Keeps its own line counter, which starts at startLine and moves down one for each inserted
   * line, plus a flag that is set whenever text has been inserted but not yet committed.
   */
  protected static class CommentInserter {
    private final Project project;
    private final Document document;
    private final Editor editor;
    private int currLine;
    private boolean changesMade;

    CommentInserter(Project project, Document document, Editor editor, int startLine) {
      this.project = project;
      this.document = document;
      this.editor = editor;
      currLine = startLine;
      changesMade = false;
    }

    public Project getProject() {
      return project;
    }

    public Editor getEditor() {
      return editor;
    }

    public Document getDocument() {
      return document;
    }

    public int getCurrentLine() {
      return currLine;
    }

    /**
     * Builds newline + whitespaceBefore + an optional single space + prefix + text and inserts it
     * at the caret. For example, ("", "x", true, true, "*") inserts "\n *x" and then re-indents
     * that new line.
     */
    public void insertLine(String whitespaceBefore, String newCommentLine, boolean extraWs, boolean doIndent, String prefix) {
      EditorModificationUtil.insertStringAtCaret(editor, "\n" + whitespaceBefore + (extraWs ? " " : "") + prefix + newCommentLine);
      currLine += 1;
      // Copied into an effectively final local so the deferred indent lambda still targets this
      // line even if currLine moves on.
      final int finalLine = currLine;
      changesMade = true;

      if (doIndent) {
        // The document is committed first so that the PSI matches the inserted text before the
        // formatter reads it.
        PsiDocumentManager.getInstance(project).commitDocument(document);
        PsiDocumentManager.getInstance(project).performForCommittedDocument(document, () -> indentLine(project, document, finalLine));
      }
    }

    /**
     * Shorthand for no leading whitespace, with one extra space and indentation turned on.
     */
    public void insertLine(String newCommentLine, String prefix) {
      insertLine("", newCommentLine, true, true, prefix);
    }

    /**
     * Commits at most once per batch of insertions and clears the flag, so calling it again
     * without new inserts does nothing.
     */
    public void commitChanges() {
      if (changesMade) {
        PsiDocumentManager.getInstance(project).commitDocument(document);
        changesMade = false;
      }
    }
  }
}
