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

  /** The first value of the pair, or null for a null pair. */
  public static <T> T getFirst(@org.jetbrains.annotations.Nullable Pair<T, ?> pair) { return pair != null ? pair.first : null; }

  /** The second value of the pair, or null for a null pair. */
  public static <T> T getSecond(@org.jetbrains.annotations.Nullable Pair<?, T> pair) { return pair != null ? pair.second : null; }

  public final B getSecond() { return second; }

  @Override
  public boolean equals(Object o) {
    return o instanceof Pair<?, ?> pair && Objects.equals(first, pair.first) && Objects.equals(second, pair.second);
  }

  @Override
  public int hashCode() { return Objects.hash(first, second); }

  @Override
  public String toString() { return "<" + first + "," + second + ">"; }

  /** A pair whose values are never null. */
  public static class NonNull<A, B> extends Pair<A, B> {
    public NonNull(@NotNull A first, @NotNull B second) { super(first, second); }
  }

  public static <A, B> @NotNull NonNull<A, B> createNonNull(@NotNull A first, @NotNull B second) { return new NonNull<>(first, second); }
}
