/*
 * Splits a PHP string literal at the caret into two literals joined by a concatenation operator,
 * for example 'ab|c' becomes 'ab' . 'c'. isAvailable and invoke both call getInnerStringElement to
 * find the child of the enclosing STRING node, so the element that is checked is the element that
 * gets split. isAvailable rejects selections, class field and constant initializers when the
 * language level lacks constant scalar expressions, and positions inside interpolation braces or
 * on an opening quote. invoke inserts the text at the caret, then commits the document and
 * reformats the edited range.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Splits a string literal at the caret into two concatenated literals.
 */
public class PhpSmartLineSplitIntention extends PsiElementBaseIntentionAction {
  static final char SINGLE_QUOTE = '\'';
  static final char DOUBLE_QUOTE = '"';

  @Override
  @NotNull
  public String getFamilyName() {
    // getFamilyName and getText both return the same bundle message from getTitle.
    String message = getTitle();
    return message;
  }

  @Override
  @NotNull
  public String getText() {
    String message = getTitle();
    return message;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    element = getInnerStringElement(element);
    final ASTNode node = element.getNode();

    // Single-quoted literal text and the closing single quote keep single quotes, and every other
    // token gets double quotes, so the new halves match the original quoting.
    final char newQuote =
      !PhpPsiUtil.isOfType(node, PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE) &&
      !PhpPsiUtil.isOfType(node, PhpTokenTypes.chRSINGLE_QUOTE) ?
      DOUBLE_QUOTE:
      SINGLE_QUOTE;

    String binary = "";
    final Document document = editor.getDocument();

    // This range is taken before the insertion, so it marks where the original string element
    // starts and ends.
    final TextRange textRange = element.getTextRange();

    final CaretModel caretModel = editor.getCaretModel();
    final int caretOffset = caretModel.getOffset();

    PsiElement outerString = element.getParent();
    // The parent is the STRING node, and a leading b or B marks a binary string, so the prefix is
    // repeated on the new opening quote: b"ab|c" becomes b"ab" . b"c".
    if (outerString.getText().startsWith("b")){
      binary = "b";
    }
    if (outerString.getText().startsWith("B")){
      binary = "B";
    }
    String toInsert = newQuote + " . " + binary+ newQuote;
    document.insertString(caretOffset, toInsert);

    final PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);

    final PsiFile psiFile = element.getContainingFile();
    // The commit brings the PSI up to date with the inserted text before reformatText works on
    // psiFile.
    documentManager.commitDocument(editor.getDocument());

    // The insertion lies inside the original range, so the end moves by exactly the inserted
    // length: a literal at 10..20 with a 5-character insertion is reformatted over 10..25.
    CodeStyleManager.getInstance(project)
        .reformatText(psiFile, textRange.getStartOffset(), textRange.getEndOffset() + toInsert.length());
  }

  @IntentionFamilyName
  public static String getTitle() {
    return PhpBundle.message("intention.line.split");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (editor.getSelectionModel().hasSelection()) {
      return false;
    }

    if (!PhpWorkaroundUtil.isIntentionAvailable(element)) {
      return false;
    }

    final ASTNode node = element.getNode();
    if (node == null) {
      return false;
    }

    final PsiElement innerString = getInnerStringElement(element);

    // A null tree parent means getInnerStringElement climbed to the root without meeting a STRING
    // node, so the caret is not inside a string.
    if (innerString.getNode().getTreeParent() == null) {
      return false;
    }

    //do not split class field and constant initializers unless constant scalar expressions are supported
    if (!PhpLanguageFeature.CONSTANT_SCALAR_EXPRESSIONS.isSupported(project) && isClassField(innerString.getNode())) {
      return false;
    }

    // Plain literal tokens can be split at any caret position inside them.
    if (isStringLiteral(innerString.getNode())) {
      return true;
    }

    // Other parts of a string qualify only when the caret sits exactly at their start, they are
    // not next to the braces of a {$...} interpolation, and the caret token is not an opening
    // quote.
    return innerString.getNode().getStartOffset() == editor.getCaretModel().getOffset() &&
           !prevSiblingIsLeftBrace(innerString.getNode()) &&
           !nextSiblingIsRightBrace(innerString.getNode()) &&
           !PhpPsiUtil.isOfType(element, PhpTokenTypes.chLSINGLE_QUOTE) &&
           !PhpPsiUtil.isOfType(element, PhpTokenTypes.chLDOUBLE_QUOTE);
  }

  /**
   * Looks two levels up, from the inner element past the STRING node to its owner; callers must
   * already know the node has a tree parent, which isAvailable checks first.
   */
  private static boolean isClassField(ASTNode node) {
    ASTNode parent = node.getTreeParent().getTreeParent();
    return parent != null &&
           (parent.getElementType() == PhpStubElementTypes.CLASS_FIELD || parent.getElementType() == PhpStubElementTypes.CLASS_CONST);
  }

  /**
   * A single-quoted literal token is returned as it is, and anything else climbs until its parent
   * is a STRING node or the root is reached.
   */
  private static PsiElement getInnerStringElement(PsiElement element) {
    PsiElement innerString = element;
    if (!PhpPsiUtil.isOfType(element, PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE)) {
      while (innerString.getNode().getTreeParent() != null &&
             innerString.getNode().getTreeParent().getElementType() != PhpElementTypes.STRING) {
        innerString = innerString.getParent();
      }
    }
    return innerString;
  }

  private static boolean isStringLiteral(final ASTNode node) {
    return node.getElementType() == PhpTokenTypes.STRING_LITERAL || node.getElementType() == PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE;
  }

  private static boolean nextSiblingIsRightBrace(final ASTNode node) {
    // The node itself being a right brace counts the same as a right brace following it.
    if (node.getElementType() == PhpTokenTypes.chRBRACE){
      return true;
    }
    final ASTNode next = node.getTreeNext();
    if (next != null) {
      return next.getElementType() == PhpTokenTypes.chRBRACE;
    }
    return false;
  }

  private static boolean prevSiblingIsLeftBrace(final ASTNode node) {
    final ASTNode prev = node.getTreePrev();
    if (prev != null) {
      return prev.getElementType() == PhpTokenTypes.chLBRACE;
    }
    return false;
  }
}
