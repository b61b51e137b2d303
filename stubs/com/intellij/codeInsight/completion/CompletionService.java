// Stand-in for the IDE platform's CompletionService: runs the completion contributors registered for a language and makes the result sets they fill.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class CompletionService {
  public static final LanguageExtension<CompletionContributor> CONTRIBUTORS = new LanguageExtension<>("com.intellij.completion.contributor");

  private static final CompletionService ourInstance = new CompletionService();
  private CompletionProcess myCurrentCompletion;

  public static @NotNull CompletionService getCompletionService() {
    return ourInstance;
  }

  public @Nullable CompletionProcess getCurrentCompletion() {
    return myCurrentCompletion;
  }

  public void setCurrentCompletion(@Nullable CompletionProcess process) {
    myCurrentCompletion = process;
  }

  private static final com.intellij.openapi.extensions.ExtensionPointName<com.intellij.lang.LanguageExtensionPoint<CompletionContributor>> EP =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.completion.contributor");

  /** The contributors for the language (and its base languages), then those for any language (language "any"), in registration order. */
  public static @NotNull List<CompletionContributor> getContributors(@NotNull Language language) {
    List<CompletionContributor> result = new ArrayList<>(CONTRIBUTORS.allForLanguage(language));
    for (com.intellij.lang.LanguageExtensionPoint<CompletionContributor> point : EP.getExtensionList()) {
      if ("any".equalsIgnoreCase(point.language)) {
        CompletionContributor contributor = point.getInstance();
        if (!result.contains(contributor)) result.add(contributor);
      }
    }
    return result;
  }

  /** A result set that hands each item matching the prefix, with the default sorter, to the consumer. */
  public @NotNull CompletionResultSet createResultSet(@NotNull CompletionParameters parameters, @NotNull Consumer<? super CompletionResult> consumer,
                                                      @Nullable CompletionContributor contributor) {
    PrefixMatcher matcher = new com.intellij.codeInsight.completion.impl.CamelHumpMatcher(findPrefix(parameters));
    return new ResultSet(matcher, consumer, contributor, new boolean[1], CompletionSorter.defaultSorter(parameters, matcher), parameters,
                         new ArrayList<>());
  }

  /**
   * The typed prefix: the text from the start of the innermost reference at the caret (in the copy of the file) up to the caret, or,
   * where there is no reference, the identifier characters before the caret.
   */
  public static @NotNull String findPrefix(@NotNull CompletionParameters parameters) {
    PsiFile file = parameters.getPosition().getContainingFile();
    CharSequence text = file.getText();
    int offset = Math.min(parameters.getOffset(), text.length());
    for (com.intellij.psi.PsiReference reference : LegacyCompletionContributor.referencesAt(parameters.getPosition(), offset)) {
      int referenceStart = reference.getElement().getTextRange().getStartOffset() + reference.getRangeInElement().getStartOffset();
      if (referenceStart <= offset) return text.subSequence(referenceStart, offset).toString();
    }
    int start = offset;
    while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) start--;
    return text.subSequence(start, offset).toString();
  }

  /** Asks each contributor in turn (before the ones after it, unless one stops) to fill the result set. */
  public void performCompletion(@NotNull CompletionParameters parameters, @NotNull Consumer<? super CompletionResult> consumer) {
    boolean[] stopped = new boolean[1];
    for (CompletionContributor contributor : getContributors(parameters.getPosition().getContainingFile().getLanguage())) {
      CompletionResultSet result = createResultSet(parameters, consumer, contributor);
      contributor.fillCompletionVariants(parameters, result);
      if (result.isStopped()) break;
    }
  }

  private static final class ResultSet extends CompletionResultSet {
    private final CompletionSorter mySorter;
    private final CompletionParameters myParameters;
    private final List<String> myAdvertisements;
    private final boolean myCaseInsensitive;

    ResultSet(PrefixMatcher matcher, Consumer<? super CompletionResult> consumer, CompletionContributor contributor, boolean[] stopped,
              CompletionSorter sorter, CompletionParameters parameters, List<String> advertisements) {
      this(matcher, consumer, contributor, stopped, sorter, parameters, advertisements, false);
    }

    ResultSet(PrefixMatcher matcher, Consumer<? super CompletionResult> consumer, CompletionContributor contributor, boolean[] stopped,
              CompletionSorter sorter, CompletionParameters parameters, List<String> advertisements, boolean caseInsensitive) {
      super(matcher, consumer, contributor, stopped);
      mySorter = sorter;
      myParameters = parameters;
      myAdvertisements = advertisements;
      myCaseInsensitive = caseInsensitive;
    }

    @Override
    public void addElement(@NotNull LookupElement element) {
      if (!element.isValid()) return;
      if (getPrefixMatcher().prefixMatches(element)) {
        getConsumer().accept(new CompletionResult(element, getPrefixMatcher(), mySorter));
      }
    }

    @Override
    public @NotNull CompletionResultSet withPrefixMatcher(@NotNull PrefixMatcher matcher) {
      return new ResultSet(matcher, getConsumer(), myContributor, stoppedFlag(), mySorter, myParameters, myAdvertisements, myCaseInsensitive);
    }

    @Override
    public @NotNull CompletionResultSet withPrefixMatcher(@NotNull String prefix) {
      return withPrefixMatcher(getPrefixMatcher().cloneWithPrefix(prefix));
    }

    @Override
    public @NotNull CompletionResultSet withRelevanceSorter(@NotNull CompletionSorter sorter) {
      return new ResultSet(getPrefixMatcher(), getConsumer(), myContributor, stoppedFlag(), sorter, myParameters, myAdvertisements, myCaseInsensitive);
    }

    @Override
    public @NotNull CompletionResultSet caseInsensitive() {
      PrefixMatcher matcher = new com.intellij.codeInsight.completion.impl.CamelHumpMatcher(getPrefixMatcher().getPrefix(), false);
      return new ResultSet(matcher, getConsumer(), myContributor, stoppedFlag(), mySorter, myParameters, myAdvertisements, true);
    }

    @Override
    public void addLookupAdvertisement(@NotNull String text) {
      // The text is only stored in this stub; the platform shows it at the bottom of the lookup
      // popup.
      myAdvertisements.add(text);
    }

    @Override
    public @NotNull List<String> getLookupAdvertisements() {
      return myAdvertisements;
    }
  }
}
