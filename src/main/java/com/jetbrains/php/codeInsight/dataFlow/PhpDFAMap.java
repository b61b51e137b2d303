/*
 * Caches analyzer results per condition instruction in a HashMap, computing each one lazily on
 * first request.
 */
package com.jetbrains.php.codeInsight.dataFlow;

import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class PhpDFAMap<E> {
  private final Map<PhpConditionInstruction, E> myMap;
  @NotNull private final PhpDFAnalyzer<E> myAnalyzer;

  private PhpDFAMap(@NotNull PhpDFAnalyzer<E> analyzer) {
    myMap = new HashMap<>();
    myAnalyzer = analyzer;
  }

  public E get(@NotNull PhpConditionInstruction instruction) {
    E value = myMap.get(instruction);

    // A null result cannot be told apart from a missing entry, so it is recomputed on every call.
    if (value == null) {
      myMap.put(instruction, value = myAnalyzer.performDFA(instruction));
    }

    return value;
  }

  public static <E> PhpDFAMap<E> create(@NotNull PhpDFAnalyzer<E> analyzer) {
    return new PhpDFAMap<>(analyzer);
  }
}
