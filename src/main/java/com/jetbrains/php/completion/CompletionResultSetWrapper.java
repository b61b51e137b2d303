/*
 * Abstracts what completion code needs from a CompletionResultSet: adding lookup elements singly
 * or in bulk, reading the prefix matcher, and reaching the underlying result set.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.lookup.LookupElement;

import org.jetbrains.annotations.NotNull;

/**
 * Wrapper around a completion result set.
 */
public interface CompletionResultSetWrapper {

  void addElement(@NotNull LookupElement element);

  void addAllElements(@NotNull Iterable<? extends LookupElement> elements);

  @NotNull
  PrefixMatcher getPrefixMatcher();

  @NotNull
  CompletionResultSet getResult();
}
