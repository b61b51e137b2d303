/*
 * Converts a PHP heredoc or nowdoc literal into an equivalent quoted string literal. isAvailable
 * accepts an element whose parent is a heredoc-typed StringLiteralExpression, and uses isNowdoc to
 * choose the menu text. invoke rebuilds the body with getEscapedContent, which passes every token
 * except variables through escapeSymbols. It then strips the closing-tag indentation, parses the
 * result as a new literal and puts it in place of the old one. Nowdocs become single-quoted
 * strings, heredocs double-quoted ones, and a leading b or B prefix is kept.
 */
package com.jetbrains.php.lang.intentions.stringDoc;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.util.PhpFlexibleHeredocHelper;

import org.jetbrains.annotations.NotNull;

public class PhpHeredocToStringIntention extends PsiElementBaseIntentionAction {
  final static char SINGLE_QUOTE = '\'';
  final static char DOUBLE_QUOTE = '\"';

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    PsiElement parent = element.getParent();
    if (parent instanceof StringLiteralExpression) {
      ASTNode parentNode = ((StringLiteralExpression)parent).getNode();
      // Any other kind of string literal is left untouched.
      if (parentNode == null || parentNode.getElementType() != PhpElementTypes.HEREDOC) {
        return;
      }
      ASTNode[] elements = parentNode.getChildren(null);
      // A nowdoc body is not interpolated, like a single-quoted string, while a heredoc body is
      // interpolated, like a double-quoted one.
      char quoteType = isNowdoc(parent) ? SINGLE_QUOTE : DOUBLE_QUOTE;
      String binary = "";
      String text = parent.getFirstChild().getText();
      // The binary prefix sits at the start of the opening token and is copied onto the new
      // literal.
      if (text.startsWith("b") || text.startsWith("B")) {
        binary = text.substring(0, 1);
      }
      // The leading newline lets the replace below also strip the indentation from the first body
      // line, and it is dropped again afterwards: an end indent of four spaces and a body of "
      // foo\n    bar" give "\n    foo\n    bar", then "\nfoo\nbar", then "foo\nbar".
      String content = "\n" + getEscapedContent(elements, quoteType);
      final String endIndent = PhpFlexibleHeredocHelper.getEndTagIndent((StringLiteralExpression)parent);
      content = content.replace("\n" + endIndent, "\n");
      content = content.substring(1);
      // The literal is parsed inside a dummy assignment so the factory sees a whole statement, and
      // the first StringLiteralExpression in it is the new string; a null result leaves the
      // heredoc as it was.
      PsiElement literal =
        PhpPsiElementFactory.createFirstFromText(project, StringLiteralExpression.class, "$a = " + binary + quoteType + content + quoteType);

      if (literal != null) {
        parent.replace(literal);
      }
    }
  }

  public static String getEscapedContent(ASTNode[] elements, char quoteType) {
    String answer = "";
    for (ASTNode node : elements) {
      // The opening and closing tags are not part of the body.
      if (node.getElementType() == PhpTokenTypes.HEREDOC_START || node.getElementType() == PhpTokenTypes.HEREDOC_END) {
        continue;
      }
      // Variables are copied without escaping so they still interpolate in the double-quoted
      // result.
      if (node.getElementType() != PhpStubElementTypes.VARIABLE) {
        answer += escapeSymbols(node.getText(), quoteType);
      }
      else {
        answer += node.getText();
      }
    }
    return answer;
  }

  public static String escapeSymbols(String arg, char quoteType) {
    if (quoteType == DOUBLE_QUOTE) {
      // For double quotes, pairs of backslashes are first collapsed to one, and the loop below
      // doubles every backslash again: a\\"b becomes a\"b and then a\\\"b.
      arg = arg.replace("\\\\", "\\");
    }
    char[] chars = arg.toCharArray();
    StringBuilder answer = new StringBuilder();
    // Only the chosen quote character and the backslash get an escaping backslash, so with single
    // quotes it's becomes it\'s.
    for (char c : chars) {
      if (c == quoteType) {
        answer.append('\\');
      }
      if (c == '\\') {
        answer.append('\\');
      }
      answer.append(c);
    }
    return answer.toString();
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {

    if (!PhpWorkaroundUtil.isIntentionAvailable(element)) {
      return false;
    }

    ASTNode node = element.getNode();
    if (node == null) {
      return false;
    }
    PsiElement parent = element.getParent();
    if (parent instanceof StringLiteralExpression && PhpPsiUtil.isOfType(parent, PhpElementTypes.HEREDOC)) {

      if (isNowdoc(parent)) {
        setText(PhpBundle.message("intention.family.name.convert.nowdoc.to.string.literal"));
      }
      else {
        setText(PhpBundle.message("intention.family.name.convert.heredoc.to.string.literal"));
      }
      return true;
    }
    return false;
  }

  public static boolean isNowdoc(@NotNull PsiElement docBegin) {
    PsiElement docStart = docBegin.getFirstChild();
    if (PhpPsiUtil.isOfType(docStart, PhpTokenTypes.HEREDOC_START)) {
      String docStartText = docStart.getText();
      // Skips the three-character <<< marker, one more for a b or B prefix, then any spaces; the
      // doc is a nowdoc when the next character is a single quote, so b<<< 'X' moves the counter
      // from 4 to 5 and finds the quote.
      int counter = 3;
      if (docStartText.startsWith("b") || docStartText.startsWith("B")) {
        counter++;
      }
      while (counter < docStartText.length() && docStartText.charAt(counter) == ' ') counter++;
      return counter < docStartText.length() && docStartText.charAt(counter) == '\'';
    }
    return false;
  }

  @Override
  @NotNull
  public String getFamilyName() {
    return PhpBundle.message("intention.family.name.convert.heredoc.nowdoc.to.string.literal");
  }
}
