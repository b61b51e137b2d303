/*
 * Customises Enter in writable PHP files before the default newline is inserted. After committing
 * the document, it takes the token just before the caret and offers it to a fixed chain of
 * specialised handlers; the first that accepts decides the result. If none accepts, a line comment
 * under the caret is continued by inserting its prefix and adjusting the caret refs. In every
 * other case processing continues normally.
 */
package com.jetbrains.php.lang.editor;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegateAdapter;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.editor.enterHandlers.PhpArrayBracketsEnterHandler;
import com.jetbrains.php.lang.editor.enterHandlers.PhpCommentEnterHandler;
import com.jetbrains.php.lang.editor.enterHandlers.PhpDocEnterHandler;
import com.jetbrains.php.lang.editor.enterHandlers.PhpEndTagEnterHandler;
import com.jetbrains.php.lang.editor.enterHandlers.PhpEnterHandlerBase;
import com.jetbrains.php.lang.editor.enterHandlers.PhpHeredocEnterHandler;
import com.jetbrains.php.lang.editor.enterHandlers.PhpInStringEnterHandler;
import com.jetbrains.php.lang.editor.enterHandlers.PhpStartTagEnterHandler;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpEnterHandlerAdapter extends EnterHandlerDelegateAdapter implements PhpTokenTypes {
  /**
   * Order matters: handlers are tried from first to last, and the first whose beforeEnter returns
   * true stops the chain.
   */
  private final static PhpEnterHandlerBase[] HANDLERS = new PhpEnterHandlerBase[]{
    new PhpDocEnterHandler(),
    new PhpCommentEnterHandler(),
    new PhpStartTagEnterHandler(),
    new PhpArrayBracketsEnterHandler(),
    new PhpInStringEnterHandler(),
    new PhpHeredocEnterHandler(),
    new PhpEndTagEnterHandler()
  };

  @Override
  public Result preprocessEnter(@NotNull PsiFile file,
                                @NotNull Editor editor,
                                @NotNull Ref<Integer> caretOffset,
                                @NotNull Ref<Integer> caretAdvance,
                                @NotNull DataContext dataContext,
                                EditorActionHandler originalHandler) {
    if (!(file instanceof PhpFile)) return Result.Continue;
    Project project = CommonDataKeys.PROJECT.getData(dataContext);
    // Without a project, in a viewer, or on a read-only document, nothing is changed.
    if (project == null || editor.isViewer() || !editor.getDocument().isWritable()) {
      return Result.Continue;
    }
    // Committing first keeps the PSI in step with the document text, so findElementAt below sees
    // current tokens.
    PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
    int caret = editor.getCaretModel().getOffset();
    // Offset 0 has no character before it, and the lookup below reads caret - 1.
    if (caret == 0) return Result.Continue;
    Document document = editor.getDocument();
    int lineNumber = document.getLineNumber(caret);

    // The token ending at the caret, i.e. the one the caret sits just after or inside.
    PsiElement elementAt = file.findElementAt(caret - 1);
    if (elementAt != null) {
      for (var handler : HANDLERS) {
        if (handler.beforeEnter(file, editor, dataContext, project, document, lineNumber, caret, elementAt)) {
          return handler.getNextAction();
        }
      }
    }

    // Both outcomes return Continue; the helper works only through its side effects on the
    // document and the two refs.
    if (handleInsideLineComment(document, caretOffset, caretAdvance, elementAt)) {
      return Result.Continue;
    }

    return Result.Continue;
  }

  /**
   * Continues a line comment (regular //, doc ///, shell-style #) on the following line when Enter is pressed
   * inside it. At the end of a comment only doc comments (///) are continued.
   */
  private static boolean handleInsideLineComment(@NotNull Document document,
                                                 Ref<Integer> caretOffset,
                                                 Ref<Integer> caretAdvance,
                                                 @Nullable PsiElement element) {
    if (element == null || !PhpPsiUtil.isOfType(element, PhpTokenTypes.LINE_COMMENT)) return false;

    // Compares against the caretOffset ref, not the local caret value read from the caret model.
    boolean end = element.getTextRange().getEndOffset() == caretOffset.get();
    boolean triple = element.getText().startsWith("///");
    // At the very end of a plain // or # comment nothing is inserted; only /// is continued there.
    if (end && !triple) return false;

    int spacesBeforeCaret = 0;
    if (!end) {
      // the prefix is inserted before the spaces that precede the caret
      CharSequence docChars = document.getCharsSequence();
      // Counts spaces directly before the caret, never reaching back past the comment start. In
      // "// a  b" (offsets 0–6) with the caret at 6, two spaces are counted. The prefix "//" goes
      // in at 4, caretOffset becomes 4, and caretAdvance becomes 2 + 2 = 4.
      for (int i = caretOffset.get() - 1; i >= element.getTextRange().getStartOffset() && docChars.charAt(i) == ' '; i--) {
        spacesBeforeCaret++;
      }
    }

    String prefix = triple ? "/// " : getLineCommentPrefix(element);
    document.insertString(caretOffset.get() - spacesBeforeCaret, prefix);
    caretOffset.set(caretOffset.get() - spacesBeforeCaret);
    caretAdvance.set(prefix.length() + spacesBeforeCaret);

    return true;
  }

  private static String getLineCommentPrefix(@NotNull PsiElement lineComment) {
    // A comment starting with '#' keeps the shell-style prefix; anything else, including //, gets
    // "//".
    char firstChar = lineComment.getNode().getChars().charAt(0);
    return firstChar == '#' ? "#" : "//";
  }
}
