/*
 * Inserts underscore digit separators into a PHP numeric literal token. isAvailable requires a
 * project language level with numeric literal separators, a token whose parent is a NUMBER
 * element, no underscore already present, and at least one digit run longer than a group; invoke
 * rebuilds the text with addNumberSeparators and swaps the parent NUMBER for one built from that
 * text. Groups are 3 digits for decimal integers and floats and 4 for every other type.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import org.jetbrains.annotations.NotNull;

public class PhpAddNumberSeparatorsIntention extends PsiElementBaseIntentionAction {
  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!PhpWorkaroundUtil.isIntentionAvailable(element)) return false;

    PhpLanguageLevel level = PhpProjectConfigurationFacade.getInstance(element.getProject()).getLanguageLevel();
    if (!level.hasFeature(PhpLanguageFeature.NUMERIC_LITERALS_SEPARATORS)) return false;

    // The element is the literal token itself, and its parent is the NUMBER node that invoke later
    // replaces.
    if (!PhpPsiUtil.isOfType(element.getParent(), PhpElementTypes.NUMBER)) return false;

    IElementType elementType = PsiUtilCore.getElementType(element);
    return canAddNumberSeparators(element.getText(), elementType);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    IElementType elementType = PsiUtilCore.getElementType(element);
    String value = addNumberSeparators(element.getText(), elementType);
    PsiElement newElement = PhpPsiElementFactory.createFromText(project, PhpElementTypes.NUMBER, value);
    // If the factory cannot build a NUMBER from the text, the code is left unchanged.
    if (newElement == null) {
      return;
    }
    element.getParent().replace(newElement);
  }

  private static int getSeparatorDist(final IElementType elementType) {
    boolean decUnits = elementType == PhpTokenTypes.DECIMAL_INTEGER || elementType == PhpTokenTypes.FLOAT_LITERAL;
    return decUnits ? 3 : 4;
  }

  private static int getNumberPrefixLength(final IElementType elementType) {
    // Prefix characters are copied untouched: two for the hex and binary prefixes, one for the
    // leading 0 of octal.
    if (elementType == PhpTokenTypes.HEX_INTEGER || elementType == PhpTokenTypes.BINARY_INTEGER) {
      return 2;
    }
    if (elementType == PhpTokenTypes.OCTAL_INTEGER) {
      return 1;
    }
    return 0;
  }

  private static int getLengthBeforeExponent(final String floatText) {
    int e = StringUtil.indexOfAny(floatText, "eE");
    return e != -1 ? e : floatText.length();
  }

  private static String addNumberSeparators(final String text, final IElementType elementType) {
    int dist = getSeparatorDist(elementType);
    StringBuilder sb = new StringBuilder();

    if (elementType == PhpTokenTypes.FLOAT_LITERAL) {
      int dotPos = text.indexOf('.');
      int e = getLengthBeforeExponent(text);

      if (dotPos != -1) {
        // The integer part is grouped from the right and the fraction from the left, so
        // 1234.56789e10 becomes 1_234.567_89e10; the exponent is copied unchanged.
        appendRightAlignedNumberSeparators(sb, text.substring(0, dotPos), dist);
        sb.append('.');
        appendLeftAlignedNumberSeparators(sb, text.substring(dotPos + 1, e), dist);
      }
      else {
        appendRightAlignedNumberSeparators(sb, text.substring(0, e), dist);
      }
      sb.append(text, e, text.length());
    }
    else {
      int prefixLen = getNumberPrefixLength(elementType);
      sb.append(text, 0, prefixLen);
      appendRightAlignedNumberSeparators(sb, text.substring(prefixLen), dist);
    }

    return sb.toString();
  }

  private static void appendRightAlignedNumberSeparators(final StringBuilder sb, final String text, final int dist) {
    // The first group takes the leftover length % dist digits: 1234567 with dist 3 gives align 1
    // and 1_234_567, while a length that is a multiple of dist gives align 0, so the first group
    // is a full one.
    appendNumberSeparators(sb, text, dist, text.length() % dist);
  }

  private static void appendLeftAlignedNumberSeparators(final StringBuilder sb, final String text, final int dist) {
    appendNumberSeparators(sb, text, dist, 0);
  }

  private static void appendNumberSeparators(final StringBuilder sb, final String text, final int dist, final int align) {
    int lastStart = 0;
    // Each underscore is written before position pos, and the loop stops before the end, so no
    // separator ever leads or trails; a text no longer than one group is copied as is.
    for (int pos = align == 0 ? dist : align; pos < text.length(); pos += dist) {
      sb.append(text, lastStart, pos);
      sb.append('_');
      lastStart = pos;
    }
    sb.append(text, lastStart, text.length());
  }

  private static boolean canAddNumberSeparators(final String text, final IElementType elementType) {
    // additional separators cannot be added if there are already some
    if (text.contains("_")) {
      return false;
    }

    int dist = getSeparatorDist(elementType);
    int length = text.length();

    if (elementType == PhpTokenTypes.FLOAT_LITERAL) {
      int dotPos = text.indexOf('.');
      int e = getLengthBeforeExponent(text);

      if (dotPos != -1) {
        // e - dotPos - 1 is the fraction length, so 123.4567 qualifies on its four fraction digits
        // while 123.456 does not.
        return dotPos > dist || (e - dotPos - 1) > dist;
      }
      return e > dist;
    }

    // The prefix is not counted: 0xFFFF has length 6, not above 2 + 4, so it is rejected, while
    // 0x1FFFF is accepted.
    return length > (getNumberPrefixLength(elementType) + dist);
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return PhpBundle.message("intention.family.name.add.number.separators");
  }

  @NotNull
  @Override
  public String getText() {
    return PhpBundle.message("intention.family.name.add.number.separators");
  }
}
