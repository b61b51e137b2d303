// Stand-in for the IDE platform's LegacyCompletionContributor: completes references at the caret from their variants (PsiReference.getVariants),
// for any language; registered by the platform after the languages' own contributors.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LegacyCompletionContributor extends CompletionContributor {
  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    if (parameters.getCompletionType() != CompletionType.BASIC) return;
    int offset = parameters.getOffset();
    String text = parameters.getPosition().getContainingFile().getText();
    for (PsiReference reference : referencesAt(parameters.getPosition(), offset)) {
      int start = reference.getElement().getTextRange().getStartOffset() + reference.getRangeInElement().getStartOffset();
      CompletionResultSet set = result.withPrefixMatcher(text.substring(start, offset));
      for (Object variant : reference.getVariants()) {
        LookupElement item = toLookupElement(variant);
        if (item != null) set.addElement(item);
      }
    }
  }

  /** The references of the caret's element and its parents whose range holds the offset, innermost first. */
  static @NotNull List<PsiReference> referencesAt(@NotNull PsiElement position, int offset) {
    Set<PsiReference> references = new LinkedHashSet<>();
    for (PsiElement element = position; element != null && !(element instanceof PsiFile); element = element.getParent()) {
      List<PsiReference> own = new ArrayList<>();
      Collections.addAll(own, element.getReferences());
      Collections.addAll(own, ReferenceProvidersRegistry.getReferencesFromProviders(element));
      for (PsiReference reference : own) {
        TextRange range = reference.getRangeInElement().shiftRight(element.getTextRange().getStartOffset());
        if (range.getStartOffset() <= offset && offset <= range.getEndOffset()) references.add(reference);
      }
    }
    return new ArrayList<>(references);
  }

  private static @Nullable LookupElement toLookupElement(@Nullable Object variant) {
    if (variant instanceof LookupElement) return (LookupElement)variant;
    if (variant instanceof PsiNamedElement && ((PsiNamedElement)variant).getName() != null) {
      return LookupElementBuilder.createWithIcon((PsiNamedElement)variant);
    }
    if (variant instanceof String) return LookupElementBuilder.create((String)variant);
    return variant == null ? null : LookupElementBuilder.create(variant);
  }
}
