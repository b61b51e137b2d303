/*
 * Suggests names for class members as they are being declared, using one of three basic-completion
 * providers chosen by whether the caret leaf's parent is a method, a field or the class body. Each
 * provider climbs from the caret's original element to the enclosing declaration and passes it to
 * PhpVariantsUtil.getLookupItemsToSuggestName. The method and class-body providers hide magic
 * names on the first invocation and advertise the shortcut to press completion again. The field
 * provider never includes magic names. Implementing DumbAware marks the contributor as usable
 * while indexing runs.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.openapi.project.DumbAware;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;

import org.jetbrains.annotations.NotNull;

public class PhpOverriddenMembersCompletionContributor extends CompletionContributor implements DumbAware {
  public PhpOverriddenMembersCompletionContributor() {
    // Each pattern tests only the direct parent of the caret leaf.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(Method.class), new PhpOverriddenMethodsCompletionProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(Field.class), new PhpOverriddenFieldsCompletionProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(PhpClass.class), new PhpOverriddenMembersCompletionProvider());
  }

  private static class PhpOverriddenMethodsCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();

      // The false flag makes the search non-strict, so the position itself counts if it is already
      // a Method.
      final Method method = PhpPsiUtil.getParentByCondition(position, false, Method.INSTANCEOF);
      if (method != null) {
        // Magic names appear on a repeated invocation, or on the first one when the typed name
        // already begins with a double underscore, for example "__con".
        final boolean includeMagic = parameters.getInvocationCount() > 1 || parameters.getPosition().getText().startsWith("__");
        if (!includeMagic) {
          // The hint about pressing completion again appears only when magic names were left out,
          // because a second press is what adds them.
          result.addLookupAdvertisement(PhpBundle.message("completion.press.again.to.see.more.variants",
                                                          PhpCompletionContributor.getCompletionActionShortcut()));
        }
        result.addAllElements(PhpVariantsUtil.getLookupItemsToSuggestName(method, includeMagic));
      }
    }
  }

  private static class PhpOverriddenFieldsCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();

      final Field field = PhpPsiUtil.getParentByCondition(position, false, Field.INSTANCEOF);
      if (field != null) {
        // Field names are always suggested without magic variants, so this provider shows no hint.
        result.addAllElements(PhpVariantsUtil.getLookupItemsToSuggestName(field, false));
      }
    }
  }

  private static class PhpOverriddenMembersCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();

      final PhpClass currentClass = PhpPsiUtil.getParentByCondition(position, PhpClass.INSTANCEOF);
      if (currentClass != null) {
        // Whitespace and error elements are skipped, so the check sees the last meaningful token
        // before the caret.
        final PsiElement prev = PhpPsiUtil.getPrevSibling(position, PhpPsiUtil.PSI_WHITE_SPACE_INSTANCEOF, PhpPsiUtil.PSI_ERROR_ELEMENT_INSTANCEOF);
        // Names are offered only where nothing qualifies the caret: not after a keyword token and
        // not after a modifier list such as "public static".
        if (!PhpPsiUtil.isOfType(prev, PhpTokenTypes.tsKEYWORDS.getTypes()) && !(prev instanceof PhpModifierList)) {
          // Unlike the method provider, a single leading underscore is enough here to include
          // magic names on the first invocation.
          final boolean includeMagic = parameters.getInvocationCount() > 1 || position.getText().startsWith("_");
          if (!includeMagic) {
            result.addLookupAdvertisement(PhpBundle.message("completion.press.again.to.see.more.variants",
                                                            PhpCompletionContributor.getCompletionActionShortcut()));
          }
          result.addAllElements(PhpVariantsUtil.getLookupItemsToSuggestName(currentClass, null, includeMagic));
        }
      }
    }
  }
}
