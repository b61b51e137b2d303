// Stand-in for the IDE platform's QueryExecutor: one contributor to the results of a search.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface QueryExecutor<Result, Param> {
  /** Hands results to the consumer; false stops the search. */
  boolean execute(@NotNull Param queryParameters, @NotNull Processor<? super Result> consumer);
}
