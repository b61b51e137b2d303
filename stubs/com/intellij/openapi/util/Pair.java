// Stand-in for the IDE platform's Pair: two values.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public class Pair<A, B> {
  private static final Pair<?, ?> EMPTY = new Pair<>(null, null);

  public final A first;
  public final B second;

  public Pair(A first, B second) {
    this.first = first;
    this.second = second;
  }

  public static <A, B> @NotNull Pair<A, B> create(A first, B second) { return new Pair<>(first, second); }

  public static <A, B> @NotNull Pair<A, B> pair(A first, B second) { return new Pair<>(first, second); }

  @SuppressWarnings("unchecked")
  public static <A, B> @NotNull Pair<A, B> empty() { return (Pair<A, B>)EMPTY; }

  public final A getFirst() { return first; }

  public final B getSecond() { return second; }

  @Override
  public boolean equals(Object o) {
    return o instanceof Pair<?, ?> pair && Objects.equals(first, pair.first) && Objects.equals(second, pair.second);
  }

  @Override
  public int hashCode() { return Objects.hash(first, second); }

  @Override
  public String toString() { return "<" + first + "," + second + ">"; }
}
