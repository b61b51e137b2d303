/*
 * Suggests heredoc identifiers while completing inside a heredoc string. The suggestions come from
 * the "php" language injections that IntelliLang has configured. Each injection place whose text
 * fully matches phpLiteralExpression("...") contributes the quoted part as a plain lookup item.
 * The contributor is DumbAware, so it can run during indexing; it reads the injection
 * configuration and no indexes.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.intellij.plugins.intelliLang.Configuration;
import org.intellij.plugins.intelliLang.inject.config.BaseInjection;
import org.intellij.plugins.intelliLang.inject.config.InjectionPlace;
import org.jetbrains.annotations.NotNull;

public class PhpHeredocIdentifierCompletionContributor extends CompletionContributor implements DumbAware {

  public PhpHeredocIdentifierCompletionContributor() {
    // The pattern matches any element whose parent is a string literal of the HEREDOC element
    // type, so it fires on the heredoc's own leaves.
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement()
             .withParent(PlatformPatterns.psiElement(StringLiteralExpression.class).withElementType(PhpElementTypes.HEREDOC)),
           new PhpHeredocIdentifierCompletionProvider());
  }

  private static class PhpHeredocIdentifierCompletionProvider extends CompletionProvider<CompletionParameters> {
    /**
     * Example: a place text phpLiteralExpression("SQL") yields the item SQL; because matches
     * requires the whole text to match, any text that adds more after the closing parenthesis
     * gives nothing.
     */
    private static final Pattern PHP_LITERAL_EXPRESSION = Pattern.compile("phpLiteralExpression\\(\"(.*)\"\\)");

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      // Each injection can have several places, so the stream is flattened before matching, and
      // one suggestion can come from each matching place.
      Configuration.getInstance().getInjections("php").stream()
                   .map(BaseInjection::getInjectionPlaces)
                   .flatMap(Arrays::stream)
                   .map(InjectionPlace::getText)
                   .map(PhpHeredocIdentifierCompletionProvider::newBombedCharSequence)
                   .map(PHP_LITERAL_EXPRESSION::matcher)
                   .filter(Matcher::matches)
                   .map(matcher -> matcher.group(1))
                   .map(LookupElementBuilder::create)
                   .forEach(result::addElement);
    }

    private static CharSequence newBombedCharSequence(CharSequence original) {
      // Each text is wrapped in the platform's bombed char sequence with a limit of 1000, so the
      // regex match cannot run unbounded on one place text.
      return StringUtil.newBombedCharSequence(original, 1000);
    }
  }
}
