/*
 * Base class for surrounders that wrap selected statements in a new statement parsed from a PHP
 * text template. isApplicable rejects selections holding short echo tags or case labels, and
 * selections that begin with '}' or end with '{'. surroundElements inserts the template statement
 * after the last selected element and moves each non-whitespace element into the container given
 * by getInsertInto. It then runs postProcess, reformats the statement's range, commits the
 * document and asks the subclass for the range to select. Subclasses supply the template, the
 * insertion container and that final range.
 */
package com.jetbrains.php.surroundWith;

import com.intellij.lang.surroundWith.Surrounder;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.impl.source.PostprocessReformattingAspect;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Statement;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

abstract class PhpStatementSurrounder<T extends PsiElement> implements Surrounder {

  @Override
  public boolean isApplicable(PsiElement @NotNull [] elements) {
    for (PsiElement it : elements) {
      // Case labels and short echo tags belong to their surrounding construct and cannot be moved
      // into a new block.
      if (PhpLangUtil.isShortEchoTagStatement(it) || PhpPsiUtil.isOfType(it, PhpElementTypes.CASE, PhpElementTypes.CASE_DEFAULT)) {
        return false;
      }
    }

    if (elements.length > 0) {
      IElementType startElement = elements[0].getNode().getElementType();
      IElementType endElement = elements[elements.length - 1].getNode().getElementType();
      // A selection that starts at a '}' or ends at a '{' would split the braces of an existing
      // block.
      if (startElement == PhpTokenTypes.chRBRACE || endElement == PhpTokenTypes.chLBRACE) {
        return false;
      }
    }

    return true;
  }

  @Override
  public TextRange surroundElements(@NotNull Project project, @NotNull Editor editor, PsiElement @NotNull [] elements) throws IncorrectOperationException {
    return surroundElements(project, elements);
  }

  public TextRange surroundElements(@NotNull Project project, PsiElement @NotNull [] elements) {
    T statement = createStatement(project, elements);
    PsiElement lastElement = elements[elements.length - 1];

    PsiElement parent = lastElement.getParent();
    // Inserting after the last element leaves the selected elements in place before it; addAfter
    // returns the inserted copy, so statement is reassigned to the live element.
    statement = (T) parent.addAfter(statement, lastElement);
    PsiElement containerBlock = getInsertInto(statement);
    // The container's last child, such as a closing brace, is the anchor, so each moved element
    // lands before it and the original order is kept.
    PsiElement anchor = containerBlock.getLastChild();
    for (PsiElement element : elements) {
      // Whitespace is not moved; the reformatting below rebuilds the spacing.
      if (!(element instanceof PsiWhiteSpace)) {
        // The copy is taken before the original is deleted from the tree, and only the copy is
        // added.
        PsiElement copy = element.copy();
        element.delete();
        containerBlock.addBefore(copy, anchor);
      }
    }
    postProcess(statement);

    // A smart pointer is kept because reformatting can replace the statement's PSI element, which
    // would leave a plain reference stale.
    SmartPsiElementPointer<T> pointer = SmartPointerManager.getInstance(project).createSmartPsiElementPointer(statement);
    PsiFile file = statement.getContainingFile();
    PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
    Document document = documentManager.getDocument(file);
    if (document != null) {
      // The range marker follows the statement's text while postponed formatting edits the
      // document, so reformatText gets the current offsets.
      RangeMarker marker = document.createRangeMarker(statement.getTextRange());
      try{
        // Pending postponed formatting is flushed first so the document matches the PSI before the
        // explicit reformat runs.
        PostprocessReformattingAspect.getInstance(project).doPostponedFormatting(file.getViewProvider());
        CodeStyleManager csManager = CodeStyleManager.getInstance(project);
        csManager.reformatText(file, marker.getStartOffset(), marker.getEndOffset());
      } finally {
        marker.dispose();
      }
      // Committing makes the PSI reflect the reformatted text before the subclass computes the
      // selection range from it.
      if (documentManager.isUncommited(document)) {
        documentManager.commitDocument(document);
      }
    }

    return getSurroundSelectionRange(pointer.getElement());
  }

  @NotNull
  protected T createStatement(@NotNull Project project, PsiElement @NotNull [] elements) {
    // The template text is parsed into a statement; the unchecked cast relies on each subclass's
    // template producing a T.
    Statement statement = PhpPsiElementFactory.createStatement(project, getStatementTemplate(project, elements));
    //noinspection unchecked
    return (T) statement;
  }

  @NonNls
  protected abstract String getStatementTemplate(Project project, PsiElement[] elements);

  protected abstract TextRange getSurroundSelectionRange(T element);

  /**
   * Returns the element whose last child serves as the anchor that moved elements are inserted
   * before.
   */
  protected abstract PsiElement getInsertInto(T statement);

  /**
   * Hook run after the elements are moved and before reformatting; it does nothing unless
   * overridden.
   */
  protected void postProcess(T statement) {
  }
}
