/*
 * Offers language IDs as completion inside the attribute matched by LANGUAGE_ATTRIBUTE, whose
 * argument names a language to inject. Two registrations cover a bare identifier argument and an
 * identifier inside a string literal, each sitting two levels under the attribute, and each gets a
 * provider told which case it serves. The provider lists every injectable from the
 * language-injection action plus PHP, then stops other contributors from adding variants.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.project.DumbAware;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.injection.Injectable;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import org.intellij.plugins.intelliLang.inject.InjectLanguageAction;
import org.jetbrains.annotations.NotNull;

public class PhpLanguagesAttributeCompletionContributor extends CompletionContributor implements DumbAware {
  private static final PsiElementPattern.@NotNull Capture<PhpAttribute> LANGUAGE_ATTRIBUTE = PhpArrayShapeTypesCompletionContributor
    .createAttributeCaptureCondition("\\JetBrains\\PhpStorm\\Language");

  /**
   * PHP as an injectable, offered explicitly after the list from the injection action.
   */
  private static final Injectable INJECTABLE_PHP = Injectable.fromLanguage(PhpLanguage.INSTANCE);

  public PhpLanguagesAttributeCompletionContributor() {
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement()
             .withParent(PlatformPatterns.psiElement(ConstantReference.class)
                           .withSuperParent(2, LANGUAGE_ATTRIBUTE)),
           new PhpLanguagesAttributeCompletionProvider(false));
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement()
             .withParent(PlatformPatterns.psiElement(StringLiteralExpression.class)
                           .withSuperParent(2, LANGUAGE_ATTRIBUTE)),
           new PhpLanguagesAttributeCompletionProvider(true));
  }

  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    super.fillCompletionVariants(parameters, result);
  }

  private static class PhpLanguagesAttributeCompletionProvider extends CompletionProvider<CompletionParameters> {
    /**
     * True when the caret is already inside quotes, so IDs are inserted bare; false for a bare
     * constant, so IDs are wrapped in double quotes.
     */
    private final boolean myInsideStringLiteral;

    private PhpLanguagesAttributeCompletionProvider(boolean insideStringLiteral) {
      myInsideStringLiteral = insideStringLiteral;
    }

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      for (Injectable injectable : InjectLanguageAction.getAllInjectables()) {
        addInjectable(result, injectable);
      }
      addInjectable(result, INJECTABLE_PHP);
      // Ends completion for this position, so no other contributor adds unrelated variants next to
      // the language IDs.
      result.stopHere();
    }

    private void addInjectable(@NotNull CompletionResultSet result, Injectable injectable) {
      String id = injectable.getId();
      // For an id such as JSON, a bare-constant position inserts "JSON" with the quotes, turning
      // the argument into a string literal, while inside a literal it inserts JSON; the display
      // name follows as grayed tail text.
      LookupElementBuilder element = LookupElementBuilder
        .create(myInsideStringLiteral ? id : '"' + id + '"')
        .withIcon(injectable.getIcon())
        .withTailText("(" + injectable.getDisplayName() + ")", true);
      result.addElement(element);
    }
  }
}
