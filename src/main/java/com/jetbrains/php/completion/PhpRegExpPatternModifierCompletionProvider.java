/*
 * Offers the PCRE modifier letters i, m, s and x when completion is invoked explicitly inside a
 * PHP string literal that carries a PHP regexp injection. The letters are offered only when the
 * caret lies past the end of the injected range, which is where modifiers follow the closing
 * delimiter. Each entry of the MODIFIERS table pairs the inserted letter with the PCRE constant
 * name, which is shown as tail text.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.regexp.PhpRegexpLanguage;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpRegExpPatternModifierCompletionProvider extends CompletionProvider<CompletionParameters> {
  /**
   * Pairs the letter that gets inserted with the constant name that is displayed beside it.
   */
  private static final class PhpRegExpPatternModifier {
    private final String myShortcut;
    private final String myName;

    private PhpRegExpPatternModifier(String shortcut, String name) {
      myShortcut = shortcut;
      myName = name;
    }
  }

  private static final PhpRegExpPatternModifier[] MODIFIERS = new PhpRegExpPatternModifier[]{
    new PhpRegExpPatternModifier("i", "PCRE_CASELESS"),
    new PhpRegExpPatternModifier("m", "PCRE_MULTILINE"),
    new PhpRegExpPatternModifier("s", "PCRE_DOTALL"),
    new PhpRegExpPatternModifier("x", "PCRE_EXTENDED"),
  };

  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                @NotNull CompletionResultSet _result) {
    // Auto-popup is ignored, so modifiers are listed only when the user invokes completion.
    if (parameters.isAutoPopup()) return;

    StringLiteralExpression string = PhpPsiUtil.getParentByCondition(parameters.getOriginalPosition(), StringLiteralExpression.INSTANCEOF);
    if (string == null) return;

    // The injected file list can be null, and then no injection is found and nothing is offered.
    List<Pair<PsiElement, TextRange>> files = InjectedLanguageManager.getInstance(string.getProject()).getInjectedPsiFiles(string);
    Pair<PsiElement, TextRange> phpRegExpInjection =
      files != null ? ContainerUtil.find(files, pair -> pair.first.getLanguage().isKindOf(PhpRegexpLanguage.INSTANCE)) : null;
    if (phpRegExpInjection == null) return;

    // The injection range is relative to the literal, so adding the literal's start offset turns
    // it into a document offset; a literal at 100 with injection 2..8 gives 102..108, and a caret
    // at 110 qualifies.
    TextRange injectionRange = phpRegExpInjection.getSecond().shiftRight(string.getTextRange().getStartOffset());
    if (parameters.getOffset() > injectionRange.getEndOffset()) {
      // An empty prefix matcher keeps all four letters visible whatever text precedes the caret.
      CompletionResultSet result = _result.withPrefixMatcher("");

      for (PhpRegExpPatternModifier modifier : MODIFIERS) {
        // The lookup for "i" is shown as "i(PCRE_CASELESS)".
        result.addElement(LookupElementBuilder.create(modifier.myShortcut).withTailText("(" + modifier.myName + ")"));
      }
    }
  }
}
