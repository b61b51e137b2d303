/*
 * Converts PHP array creation expressions between the array(...) and [...] forms, either by
 * rewriting PSI nodes or by editing document text. invoke always takes the recursive path, which
 * gathers available arrays in pre-order and toggles each through changeSyntax. The non-recursive
 * path asks the subclass for three offsets (opening start, opening end, closing start). It swaps
 * the opening text for openStringToInsert and the closing character for closeStringToInsert, then
 * commits the document so the PSI matches. Offset getters signal a missing token with -1, which
 * makeUncommittedReplace rejects.
 */
package com.jetbrains.php.lang.intentions.array;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class PhpConvertArraySyntaxBase extends PsiElementBaseIntentionAction {

  /**
   * Toggles the form in place and returns the same expression. The short form gets an array
   * keyword before [ and parentheses for its brackets. The long form has its last child and the
   * first non-whitespace sibling after its first child swapped for ] and [, then loses that first
   * child.
   */
  public static PsiElement changeSyntax(ArrayCreationExpression expression) {
    if (expression.isShortSyntax()) {
      PsiElement rightBracket = expression.getLastChild();
      PsiElement leftBracket = expression.getFirstChild();
      PsiElement arrayKw = PhpPsiElementFactory.createFromText(expression.getProject(), PhpTokenTypes.kwARRAY, "array");
      PsiElement lparen = PhpPsiElementFactory.createFromText(expression.getProject(), PhpTokenTypes.chLPAREN, "(");
      PsiElement rparen = PhpPsiElementFactory.createFromText(expression.getProject(), PhpTokenTypes.chRPAREN, ")");
      // The keyword goes in before the bracket is replaced, because leftBracket is the anchor for
      // addBefore.
      expression.addBefore(arrayKw, leftBracket);
      leftBracket.replace(lparen);
      rightBracket.replace(rparen);
    }
    else {
      PsiElement arrayKw = expression.getFirstChild();
      if (arrayKw != null) {
        PsiElement lParen = PhpPsiUtil.getNextSiblingIgnoreWhitespace(arrayKw, true);
        PsiElement rParen = expression.getLastChild();
        // If either parenthesis is missing, the expression is returned without any edit.
        if (rParen == null || lParen == null) {
          return expression;
        }
        rParen.replace(PhpPsiElementFactory.createFromText(expression.getProject(), PhpTokenTypes.chRBRACKET, "]"));
        lParen.replace(PhpPsiElementFactory.createFromText(expression.getProject(), PhpTokenTypes.chLBRACKET, "["));
        // Deleted last, after lParen has been located relative to it.
        arrayKw.delete();
      }
    }
    return expression;
  }

  /**
   * Subclass test for whether one expression can be converted; it also filters the nested arrays
   * in recursive mode.
   */
  abstract boolean isAvailable(PsiElement element);

  /**
   * Each offset getter returns -1 when its expected token is absent.
   */
  public abstract int getLeftStartOffset(PsiElement expression);

  public abstract int getRightStartOffset(PsiElement expression);

  public abstract int getEndOffset(PsiElement expression);

  public abstract String openStringToInsert();

  abstract String closeStringToInsert();

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    invokeWithStrategy(project, element, true);
  }

  public void invokeWithStrategy(Project project, PsiElement element, boolean isRecursive) {
    ArrayCreationExpression arrayCreationExpression =
      (ArrayCreationExpression)PhpPsiUtil.getParentByCondition(element, false, ArrayCreationExpression.INSTANCEOF);
    PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
    Document document = documentManager.getDocument(element.getContainingFile());
    // Nothing happens if no enclosing array exists or the subclass rejects it.
    if (arrayCreationExpression != null && isAvailable(arrayCreationExpression)) {
      // Recursive mode edits PSI directly and never touches the document; the other mode edits
      // text and then commits.
      if (isRecursive) {
        collectAllNestedArrays(arrayCreationExpression).forEach(it -> changeSyntax(it));
      }
      else {
        singleReplace(document, documentManager, arrayCreationExpression);
      }
    }
  }

  /**
   * Adds each available array before descending into it, so outer arrays come before inner ones
   * and the root itself is included when available.
   */
  private List<ArrayCreationExpression> collectAllNestedArrays(ArrayCreationExpression arrayCreationExpression) {
    List<ArrayCreationExpression> offsetPairs = new ArrayList<>();
    arrayCreationExpression.accept(new PhpRecursiveElementVisitor() {
      @Override
      public void visitPhpArrayCreationExpression(ArrayCreationExpression expression) {
        if (isAvailable(expression)) {
          offsetPairs.add(expression);
        }
        super.visitPhpArrayCreationExpression(expression);
      }
    });
    return offsetPairs;
  }

  /**
   * Applies the replacements in list order. Each one shortens the text by getCalculatedOffset, so
   * later offsets are shifted left by the running sum; this assumes earlier pairs lie before later
   * ones in the text.
   */
  public void makeReplaces(Document document, List<OffsetPair> offsetPairs) {
    int sumOffset = 0;
    for (OffsetPair it : offsetPairs) {
      makeUncommittedReplace(document, it.myOffsetTriple.leftStartOffset - sumOffset, it.myOffsetTriple.rightStartOffset - sumOffset,
                             it.myOffsetTriple.endOffset - sumOffset);
      sumOffset += it.myOffsetTriple.getCalculatedOffset(this);
    }
  }

  protected void singleReplace(Document document, PsiDocumentManager documentManager, PsiElement arrayCreationExpression) {
    int endOffset = getEndOffset(arrayCreationExpression);
    int leftStartOffset = getLeftStartOffset(arrayCreationExpression);
    int rightStartOffset = getRightStartOffset(arrayCreationExpression);
    // The commit runs only after an actual edit, so the PSI reflects the new text.
    if (document != null && makeUncommittedReplace(document, leftStartOffset, rightStartOffset, endOffset)) {
      documentManager.commitDocument(document);
    }
  }

  /**
   * Rejects negative offsets and offsets past the text end. It then replaces the opening range,
   * then the single closing character shifted left by the shrink. E.g. array(1) at 0: left 0,
   * right 6, end 7, shrink 6-0-1 = 5. The text becomes [1), and the ) at 7-5 = 2 becomes ].
   */
  public boolean makeUncommittedReplace(Document document, int leftStartOffset, int rightStartOffset, int endOffset) {
    if (endOffset > -1 && leftStartOffset > -1 && rightStartOffset > -1 && document.getTextLength() >= endOffset &&
        document.getTextLength() > rightStartOffset && document.getTextLength() >= leftStartOffset) {
      int totalOffset = rightStartOffset - leftStartOffset - openStringToInsert().length();
      document.replaceString(leftStartOffset, rightStartOffset, openStringToInsert());
      // Exactly one character is replaced here, so the closing token must be one character long.
      document.replaceString(endOffset - totalOffset, endOffset - totalOffset + 1, closeStringToInsert());
      return true;
    }
    return false;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    ArrayCreationExpression expression =
      (ArrayCreationExpression)PhpPsiUtil.getParentByCondition(element, ArrayCreationExpression.INSTANCEOF);
    if (expression != null && isAvailable(expression)) {
      // The shown text is refreshed from getText each time availability is confirmed.
      setText(getText());
      return true;
    }
    return false;
  }

  @Override
  public @NotNull String getFamilyName() {
    return getText();
  }
}
