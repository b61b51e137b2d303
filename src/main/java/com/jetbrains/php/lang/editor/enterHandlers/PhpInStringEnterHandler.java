/*
 * Splits a PHP string literal at the caret into two quoted pieces joined by concatenation. It does
 * this only during smart Enter (split line) or while long lines are wrapped during formatting. It
 * first finds the string part that sits directly under the STRING node. It then declines in
 * contexts where concatenation may not be allowed, at interpolation braces, inside an escape
 * sequence, inside an interpolated expression, or after the closing quote. When it declines, it
 * returns the smart-enter flag.
 */
package com.jetbrains.php.lang.editor.enterHandlers;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.ide.DataManager;
import com.intellij.lang.ASTNode;
import com.intellij.lexer.LexerPosition;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.editor.actions.SplitLineAction;
import com.intellij.openapi.editor.ex.util.EditorFacade;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.StringEscapesTokenTypes;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.lexer.PhpStringLiteralLexer;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpStaticStatement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpInStringEnterHandler extends PhpEnterHandlerBase {
  @Override
  public boolean beforeEnter(@NotNull PsiFile file,
                             @NotNull Editor editor,
                             @NotNull DataContext dataContext,
                             @NotNull Project project,
                             @NotNull Document document,
                             int lineNumber,
                             int caret,
                             @NotNull PsiElement elementAt) {
    // When the data context lacks the split-line key, this is treated as a plain Enter.
    final Boolean isSmartEnterData = DataManager.getInstance().loadFromDataContext(dataContext, SplitLineAction.SPLIT_LINE_KEY);
    final boolean isSmartEnter = isSmartEnterData != null && isSmartEnterData;

    final ASTNode node;
    if ((node = elementAt.getNode()) == null) return false;
    final ASTNode outerStringNode = getOuterStringElement(node);

    final IElementType nodeType = node.getElementType();
    // A b or B prefix on the literal is repeated on the new piece so that both halves keep the
    // same prefix.
    String binary = "";
    final PsiElement outerString = PhpPsiUtil.getParentByCondition(elementAt, StringLiteralExpression.INSTANCEOF);
    if (outerString != null) {
      if (outerString.getText().startsWith("b")) {
        binary = "b";
      }
      if (outerString.getText().startsWith("B")) {
        binary = "B";
      }
    }
    // Single quotes are used only when the element is single-quoted content or the opening
    // single-quote token; every other case gets double quotes.
    final char newQuote = !PhpPsiUtil.isOfType(node, STRING_LITERAL_SINGLE_QUOTE) && !PhpPsiUtil.isOfType(node, chLSINGLE_QUOTE)
                          ? '"'
                          : '\'';

    // Class fields and constants are refused only when the project's language level lacks constant
    // scalar expressions; static statements and parameter defaults are always refused.
    if (outerStringNode == null
        || (!PhpLanguageFeature.CONSTANT_SCALAR_EXPRESSIONS.isSupported(project) && isClassField(outerStringNode))
        || isStatic(outerStringNode)
        || isParamDefaultValue(outerStringNode)) return isSmartEnter;


    if (nodeType != STRING_LITERAL_SINGLE_QUOTE) {
      // Inside this branch the element is never a single-quoted literal token, so false is always
      // passed here.
      if (isEscape(elementAt, caret, nodeType == STRING_LITERAL_SINGLE_QUOTE)) {
        return isSmartEnter;
      }


      // Refuses when a right brace follows (the caret is inside a {$...} interpolation), when the
      // caret lies before the end of a non-literal part, or when the element itself is "{" or
      // "${".
      if (!canBeSplitRightBraceCase(outerStringNode) || !canBeSplitInsideNonLiteral(outerStringNode, caret)
          || node.getElementType() == chLBRACE || node.getElementType() == DOLLAR_LBRACE) {
        return isSmartEnter;
      }

      // A caret at the end offset of the whole STRING node is past the closing quote, so there is
      // nothing to split.
      if (caret == outerStringNode.getTreeParent().getTextRange().getEndOffset()) {
        return isSmartEnter;
      }
    }

    // This check for wrap on typing
    final Boolean isFormatting = DataManager.getInstance().loadFromDataContext(
      dataContext,
      EditorFacade.WRAP_LONG_LINE_DURING_FORMATTING_IN_PROGRESS_KEY);
    // For "abc|def" this inserts `" .` plus a newline plus `"`, giving "abc" . on one line and
    // "def" on the next; with a b prefix the new line starts with b".
    if (isFormatting != null && isFormatting.equals(Boolean.TRUE) || isSmartEnter) {
      EditorModificationUtil.insertStringAtCaret(editor, newQuote + " .\n" + binary + newQuote);
      indentLine((project), (document), lineNumber + 1);
      return true;
    }
    return false;
  }

  @Nullable
  private static ASTNode getOuterStringElement(@NotNull ASTNode elementNode) {
    ASTNode outerStringNode = elementNode;
    ASTNode parentNode = outerStringNode.getTreeParent();
    if (elementNode.getElementType() != STRING_LITERAL_SINGLE_QUOTE) {
      while (parentNode != null && parentNode.getElementType() != PhpElementTypes.STRING) {
        outerStringNode = parentNode;
        parentNode = outerStringNode.getTreeParent();
      }
    }
    return parentNode == null ? null : outerStringNode;
  }

  private static boolean isParamDefaultValue(@NotNull final ASTNode node) {
    return PhpPsiUtil.getParentByCondition(node.getPsi(), element -> PhpPsiUtil.isOfType(element, PhpElementTypes.PARAMETER_DEFAULT_VALUE)) != null;
  }

  private static boolean isStatic(@NotNull final ASTNode node) {
    return PhpPsiUtil.getParentByCondition(node.getPsi(), element -> element instanceof PhpStaticStatement) != null;
  }

  private static boolean isClassField(@NotNull final ASTNode node) {
    return PhpPsiUtil.getParentByCondition(node.getPsi(), element -> PhpPsiUtil.isOfType(element, PhpStubElementTypes.CLASS_FIELD) || PhpPsiUtil.isOfType(element, PhpStubElementTypes.CLASS_CONST)) != null;
  }

  /**
   * Returns false only when the next sibling is "}" or is whitespace directly followed by "}".
   */
  private static boolean canBeSplitRightBraceCase(@NotNull final ASTNode node) {
    final ASTNode next = node.getTreeNext();
    if (next != null) {
      if (siblingIsRightBrace(next)) {
        return false;
      }
      else {
        return true;
      }
    }
    return true;
  }

  /**
   * Literal text can always be split; any other part, such as an interpolated variable, can be
   * split only if the caret is at or after its end.
   */
  private static boolean canBeSplitInsideNonLiteral(@NotNull final ASTNode node, int caret) {
    if (isStringLiteral(node)) return true;
    if (node.getTextRange().getEndOffset() > caret) return false;
    return true;
  }

  private static boolean isStringLiteral(@NotNull final ASTNode node) {
    final IElementType type = node.getElementType();
    return type == STRING_LITERAL || type == STRING_LITERAL_SINGLE_QUOTE;
  }

  private static boolean siblingIsRightBrace(@NotNull ASTNode sibling) {
    if (sibling.getElementType() == chRBRACE) {
      return true;
    }
    else {
      final ASTNode nextSibling = sibling.getTreeNext();
      if (nextSibling != null && sibling.getPsi() instanceof PsiWhiteSpace) {
        return nextSibling.getElementType() == chRBRACE;
      }
    }
    return false;
  }


  @Override
  public EnterHandlerDelegate.Result getNextAction() {
    return EnterHandlerDelegate.Result.Stop;
  }

  /**
   * Lexes the element text, stopping at the last token that starts before the caret. If that token
   * is an escape sequence and the caret is not at its end, the caret lies inside it. Example: text
   * a\nb at offset 10 with caret 12 restores to the escape at 1..3, and 3 != 2, so the result is
   * true; with caret 13 the end matches and the result is false.
   */
  private static boolean isEscape(PsiElement elementAt, int caret, boolean isSingleLiteral) {
    PhpStringLiteralLexer lexer;
    if (isSingleLiteral) {
      lexer = new PhpStringLiteralLexer(STRING_LITERAL_SINGLE_QUOTE, 1);
    }
    else {
      lexer = new PhpStringLiteralLexer(STRING_LITERAL, 2);
    }
    final TextRange range = elementAt.getTextRange();
    final String text = elementAt.getText();
    lexer.start(text);
    LexerPosition prevPos = lexer.getCurrentPosition();
    for (LexerPosition currentPos = lexer.getCurrentPosition()
      ; currentPos.getOffset() + range.getStartOffset() < caret
      ; currentPos = lexer.getCurrentPosition()
    ) {
      lexer.advance();
      prevPos = currentPos;
    }
    lexer.restore(prevPos);
    if (StringEscapesTokenTypes.STRING_LITERAL_ESCAPES.contains(lexer.getTokenType())) {
      return lexer.getTokenEnd() != caret - range.getStartOffset();
    }
    return false;
  }
}
