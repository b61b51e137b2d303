// Stand-in for the IDE platform's CompletionResultSet: collects the items of a completion list that match the prefix, each with the sorter in force.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.function.Consumer;

public abstract class CompletionResultSet {
  private final PrefixMatcher myPrefixMatcher;
  private final Consumer<? super CompletionResult> myConsumer;
  protected final @Nullable CompletionContributor myContributor;
  private final boolean[] myStopped;

  protected CompletionResultSet(@NotNull PrefixMatcher prefixMatcher, @NotNull Consumer<? super CompletionResult> consumer,
                                @Nullable CompletionContributor contributor) {
    this(prefixMatcher, consumer, contributor, new boolean[1]);
  }

  /** A result set that shares the stopped flag of the result set it derives from. */
  CompletionResultSet(@NotNull PrefixMatcher prefixMatcher, @NotNull Consumer<? super CompletionResult> consumer,
                      @Nullable CompletionContributor contributor, boolean @NotNull [] stopped) {
    myPrefixMatcher = prefixMatcher;
    myConsumer = consumer;
    myContributor = contributor;
    myStopped = stopped;
  }

  protected boolean[] stoppedFlag() { return myStopped; }

  protected @NotNull Consumer<? super CompletionResult> getConsumer() { return myConsumer; }

  public @NotNull PrefixMatcher getPrefixMatcher() { return myPrefixMatcher; }

  /** Adds the item when one of its lookup strings matches the prefix. */
  public abstract void addElement(@NotNull LookupElement element);

  public void addAllElements(@NotNull Iterable<? extends LookupElement> elements) {
    for (LookupElement element : elements) addElement(element);
  }

  /** Hands a result on as it is (with its own matcher and sorter). */
  public void passResult(@NotNull CompletionResult result) {
    myConsumer.accept(result);
  }

  public abstract @NotNull CompletionResultSet withPrefixMatcher(@NotNull PrefixMatcher matcher);

  public abstract @NotNull CompletionResultSet withPrefixMatcher(@NotNull String prefix);

  public abstract @NotNull CompletionResultSet withRelevanceSorter(@NotNull CompletionSorter sorter);

  public abstract @NotNull CompletionResultSet caseInsensitive();

  public abstract void addLookupAdvertisement(@NotNull String text);

  public abstract @NotNull List<String> getLookupAdvertisements();

  /** No more contributors are asked after the current one. */
  public void stopHere() {
    myStopped[0] = true;
  }

  public boolean isStopped() {
    return myStopped[0];
  }

  /**
   * Does nothing in this stub; in the platform it makes the lookup restart completion whenever the
   * typed prefix changes.
   */
  public void restartCompletionOnAnyPrefixChange() {
  }

  public void restartCompletionWhenNothingMatches() {
  }

  public void startBatch() {
  }

  public void endBatch() {
  }
}
