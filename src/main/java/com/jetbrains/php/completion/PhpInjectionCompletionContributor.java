/*
 * Extends PHP completion into text of another language injected into a PHP host, by reusing the
 * PHP variable and member-reference providers. Both providers are registered for basic completion
 * on every element and filter themselves: they go on only when the caret's language is injectable
 * and its injection host is a PHP element. The variable provider delegates with unchanged
 * parameters. The member-reference provider first moves the caret onto the host element and hands
 * the PHP provider parameters positioned there.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.lang.LanguageUtil;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.lang.PhpLanguage;

import org.jetbrains.annotations.NotNull;

public class PhpInjectionCompletionContributor extends CompletionContributor implements DumbAware {
  public PhpInjectionCompletionContributor() {
    extend(CompletionType.BASIC, PlatformPatterns.psiElement(), new PhpVariableCompletionProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement(), new PhpMemberRefCompletionProvider());
  }

  /**
   * Runs PHP variable completion for the injected caret position as is, and adds nothing when the
   * caret is not inside injected text hosted by PHP.
   */
  private static class PhpVariableCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {

      PsiElement position = parameters.getPosition();
      if (!LanguageUtil.isInjectableLanguage(position.getLanguage())) return;

      InjectedLanguageManager injectedManager = InjectedLanguageManager.getInstance(position.getProject());
      PsiElement hostRaw = injectedManager.getInjectionHost(position);
      // This is an identity comparison, so the host must report exactly the PHP language instance;
      // otherwise no variants are added.
      if (hostRaw == null || hostRaw.getLanguage() != PhpLanguage.INSTANCE){
        return;
      }

      new PhpCompletionContributor.PhpVariableCompletionProvider().addCompletions(parameters, context, result);

    }
  }

  private static class PhpMemberRefCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {

      PsiElement position = parameters.getPosition();
      if (!LanguageUtil.isInjectableLanguage(position.getLanguage())) return;

      InjectedLanguageManager injectedLanguageManager = InjectedLanguageManager.getInstance(position.getProject());
      PsiElement host = injectedLanguageManager.getInjectionHost(position);
      if (host == null || host.getLanguage() != PhpLanguage.INSTANCE){
        return;
      }

      // Maps the caret into host coordinates by converting the completion offset to a host-file
      // offset and making it relative to the host element's start.
      int hostOffset = injectedLanguageManager.injectedToHost(position, parameters.getOffset());
      // findElementAt takes an offset relative to the host element: if the host starts at 100 and
      // the caret maps to 112, the leaf at 12 within the host is used, and with no leaf there
      // nothing is added.
      PsiElement psiElement = host.findElementAt(
        hostOffset - host.getTextRange().getStartOffset());
      if (psiElement == null) {
        return;
      }

      // The delegate receives the PHP leaf and the host-file offset, so it computes member
      // candidates as if the caret were in the host.
      new PhpCompletionContributor.PhpMemberRefCompletionProvider()
        .addCompletions(parameters.withPosition(psiElement, hostOffset), context, result);
    }
  }
}
