/*
 * Offers to rewrite a short-syntax PHP array such as [1, 2] as array(1, 2). It is offered only for
 * a short-syntax ArrayCreationExpression that is not directly under a multi-assignment, and only
 * when the file's PHP code style does not force short array declarations. The offset hooks find
 * the bracket tokens among the array node's direct children. The string hooks supply the new
 * delimiters: 'array(' for the opening bracket and ')' for the closing one.
 */
package com.jetbrains.php.lang.intentions.array;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;

import org.jetbrains.annotations.NotNull;

public class PhpConvertToTraditionalArraySyntaxIntention extends PhpConvertArraySyntaxBase {
  public static final String NAME = "Convert Array Syntax To Traditional";

  private static final String CLOSE_ARRAY =")";

  private static final String OPEN_ARRAY_DECLARATION="array(";

  @Override
  boolean isAvailable(PsiElement element) {
    if(element.getParent() instanceof MultiassignmentExpression) { // Do not suggest when on the left hand side.
      return false;
    }

    // The settings are read for the containing file, so a file whose style forces short arrays
    // never gets this offer.
    PhpCodeStyleSettings myPhpCodeStyleSettings = CodeStyle.getCustomSettings(element.getContainingFile(), PhpCodeStyleSettings.class);
    return  element instanceof ArrayCreationExpression &&
            ((ArrayCreationExpression) element).isShortSyntax() && !myPhpCodeStyleSettings.FORCE_SHORT_DECLARATION_ARRAY_STYLE;

  }

  @Override
  public int getLeftStartOffset(PsiElement element) {
    // Only the array node's direct children are searched, and the first '[' token is taken. The
    // result is -1 when there is no such bracket; for [1, 2] starting at offset 10 this returns
    // 10.
    final ASTNode lBracketNode = element.getNode().findChildByType(PhpTokenTypes.chLBRACKET);

    if(lBracketNode != null) {
      TextRange textRange = lBracketNode.getTextRange();
      return textRange.getStartOffset();
    }

    return -1;
  }

  @Override
  public int getRightStartOffset(PsiElement element) {
    // This is the end of the '[' token, so for [1, 2] at offset 10 it returns 11, just after the
    // opening bracket.
    final ASTNode lBracketNode = element.getNode().findChildByType(PhpTokenTypes.chLBRACKET);
    if(lBracketNode != null) {
      return lBracketNode.getTextRange().getEndOffset();
    }

    return -1;
  }

  @Override
  public int getEndOffset(PsiElement element) {
    // This is the start of the first direct ']' child; for [1, 2] at offset 10 the closing bracket
    // sits at 15, which is returned.
    final ASTNode rBracketNode = element.getNode().findChildByType(PhpTokenTypes.chRBRACKET);
    if(rBracketNode != null) {
      TextRange textRange = rBracketNode.getTextRange();
      return textRange.getStartOffset();
    }

    return -1;
  }

  @Override
  public String openStringToInsert() {
    return OPEN_ARRAY_DECLARATION;
  }

  @Override
  String closeStringToInsert() {
    return CLOSE_ARRAY;
  }

  @Override
  @NotNull
  public String getText() {
    return getNameText();
  }

  @IntentionName
  public static String getNameText() {
    return PhpBundle.message("intention.convert.to.traditional.syntax");
  }
}
