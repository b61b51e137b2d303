// Stand-in for the IDE platform's SearchRequestCollector: the extra word searches a reference search asks for.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceService;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SearchRequestCollector {
  private final List<WordRequest> myWordRequests = new ArrayList<>();

  /** Looks for the word in the scope; its occurrences count as references when a reference there points at the target. */
  public void searchWord(@NotNull String word, @NotNull SearchScope searchScope, short searchContext, boolean caseSensitive,
                         @NotNull PsiElement searchTarget) {
    searchWord(word, searchScope, searchContext, caseSensitive, searchTarget, new SingleTargetRequestResultProcessor(searchTarget));
  }

  public void searchWord(@NotNull String word, @NotNull SearchScope searchScope, short searchContext, boolean caseSensitive,
                         @NotNull PsiElement searchTarget, @NotNull RequestResultProcessor processor) {
    synchronized (myWordRequests) {
      myWordRequests.add(new WordRequest(word, searchScope, searchContext, caseSensitive, searchTarget, processor));
    }
  }

  /** The requests collected so far; taking them clears the list. */
  public @NotNull List<WordRequest> takeWordRequests() {
    synchronized (myWordRequests) {
      List<WordRequest> requests = new ArrayList<>(myWordRequests);
      myWordRequests.clear();
      return requests;
    }
  }

  /** One word search. */
  public record WordRequest(@NotNull String word, @NotNull SearchScope scope, short searchContext, boolean caseSensitive,
                            @NotNull PsiElement target, @NotNull RequestResultProcessor processor) {
  }

  /** The default handling of an occurrence: the references there that cover it and point at the target. */
  public static final class SingleTargetRequestResultProcessor extends RequestResultProcessor {
    private final PsiElement myTarget;

    public SingleTargetRequestResultProcessor(@NotNull PsiElement target) {
      super(target);
      myTarget = target;
    }

    @Override
    public boolean processTextOccurrence(@NotNull PsiElement element, int offsetInElement, @NotNull Processor<? super PsiReference> consumer) {
      for (PsiReference reference : PsiReferenceService.getService().getReferences(element, new PsiReferenceService.Hints(myTarget, offsetInElement))) {
        if (reference.isReferenceTo(myTarget) && !consumer.process(reference)) return false;
      }
      return true;
    }

    @Override
    public @Nullable String toString() { return "references to " + myTarget; }
  }
}
