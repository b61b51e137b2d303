/*
 * Switches a PHP string literal between single and double quotes and re-escapes its contents to
 * match. isAvailable only checks that the caret element sits in a string. invoke climbs to the
 * enclosing StringLiteralExpression, skips heredoc and nowdoc, and checks that the text can be
 * re-escaped for the target quote. It then parses the rewritten text into a new literal and
 * splices it into the tree. The static helpers build that text by stripping the delimiters,
 * unescaping under the old quote's rules and escaping under the new one's.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.intentions.stringDoc.PhpHeredocToStringIntention;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.util.PhpStringUtil;

import org.jetbrains.annotations.NotNull;

public class PhpReplaceQuotesIntention extends PsiElementBaseIntentionAction {

  @IntentionName
  @IntentionFamilyName
  public static final String TEXT = PhpBundle.message("replace.quotes");
  private static final char SINGLE_QUOTE = '\'';
  private static final char DOUBLE_QUOTE = '\"';

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {

    if (!PhpWorkaroundUtil.isIntentionAvailable(element)) {
      return false;
    }
    else {
      return isStringLiteral(element);
    }
  }

  public static boolean isStringLiteral(@NotNull PsiElement element) {
    ASTNode node = element.getNode();
    if (node == null) return false;
    IElementType type = node.getElementType();
    IElementType parentType = node.getTreeParent().getElementType();
    // True for a single- or double-quoted literal token, for a child of a STRING node, or when the
    // grandparent is a StringLiteralExpression.
    return type == PhpTokenTypes.STRING_LITERAL || parentType == PhpElementTypes.STRING || type == PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE ||
           element.getParent() != null && element.getParent().getParent() instanceof StringLiteralExpression;
  }

  @Override
  @NotNull
  public String getFamilyName() {
    return TEXT;
  }

  @Override
  @NotNull
  public String getText() {
    return TEXT;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    StringLiteralExpression string = (StringLiteralExpression)PhpPsiUtil.getParentByCondition(element, false, StringLiteralExpression.INSTANCEOF);
    if (string != null && !string.isHeredoc() && !PhpHeredocToStringIntention.isNowdoc(string)) {
      // The boolean tells the check whether the target form is double-quoted; text that cannot be
      // re-escaped is left untouched.
      if (PhpStringUtil.isUnescapableText(string.getText(), getNewQuote(string.isSingleQuote()) == '\"')) {
        PsiElement newElement = PhpReplaceQuotesIntention.createLiteralWithChangedQuotes(string);
        ASTNode parentNode = string.getNode();
        ASTNode tempNode = parentNode.getTreeParent();
        // Replacing through the parent swaps the whole literal, quotes included, in one step.
        tempNode.replaceChild(parentNode, newElement.getNode());
      }
      else {
        PhpQuickFixBase.showErrorMessage(string.getProject(), PhpBundle.message("intention.replace.quotes"), string);
      }
    }
  }

  public static StringLiteralExpression createLiteralWithChangedQuotes(@NotNull StringLiteralExpression string) {
    return PhpPsiElementFactory
      .createPhpPsiFromText(string.getProject(), StringLiteralExpression.class, createTextWithChangedQuotes(string));
  }

  @NotNull
  public static String createTextWithChangedQuotes(@NotNull StringLiteralExpression string) {
    // invoke never passes a heredoc, but other callers of this public method may, and heredocs
    // keep their delimiters.
    return string.isHeredoc() ? createHeredocTextWithChangedQuotes(string) : createTextWithChangedQuotes(string.getText(), string.isSingleQuote());
  }

  @NotNull
  private static String createHeredocTextWithChangedQuotes(@NotNull StringLiteralExpression string) {
    final char newQuote = getNewQuote(string.isSingleQuote());
    // The old quote is always the opposite of the new one.
    final char oldQuote = newQuote == '\"' ? SINGLE_QUOTE : DOUBLE_QUOTE;
    String contents = string.getContents();
    String escapedContent = escapeString(contents, newQuote, oldQuote);
    String elementText = string.getText();
    // The text before and after the value range holds the heredoc opening and closing markers,
    // kept verbatim.
    String heredocStart = elementText.substring(0, string.getValueRange().getStartOffset());
    String heredocEnd = elementText.substring(string.getValueRange().getEndOffset());
    return heredocStart + escapedContent + heredocEnd;
  }

  @NotNull
  public static String createTextWithChangedQuotes(String data, boolean singleQuote) {
    final char newQuote = getNewQuote(singleQuote);
    final char oldQuote = newQuote == '\"' ? SINGLE_QUOTE : DOUBLE_QUOTE;
    String binaryPrefix = "";
    // A leading b or B binary prefix is carried over unchanged.
    if (data.startsWith("b") || data.startsWith("B")) {
      binaryPrefix = data.substring(0, 1);
    }
    // Assumes the final character is the closing quote; for b'it' the prefix is "b" and
    // substring(2, 4) yields it, giving b"it".
    data = data.substring(1 + binaryPrefix.length(), data.length() - 1);
    data = escapeString(data, newQuote, oldQuote);
    return binaryPrefix + newQuote + data + newQuote;
  }

  private static char getNewQuote(boolean singleQuote) {
    // A single-quoted source becomes double-quoted, and any other becomes single-quoted.
    return !singleQuote ? SINGLE_QUOTE : DOUBLE_QUOTE;
  }

  public static String escapeString(String t, char newQuote, char oldQuote) {
    // Unescape with the old quote's rules first, so sequences such as \' in 'it\'s' become plain
    // it's before escaping for the new quote.
    String temp = PhpStringUtil.unescapeText(t, oldQuote == '\'');
    return PhpStringUtil.escapeText(temp, newQuote == '\'', '\n', '\t');
  }
}
