// Stand-in for the IDE platform's StandardPatterns: starts patterns on strings, characters, collections and objects, and combines patterns.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StandardPatterns {
  public static @NotNull StringPattern string() {
    return new StringPattern();
  }

  public static @NotNull CharPattern character() {
    return new CharPattern();
  }

  public static <T> @NotNull CollectionPattern<T> collection(@NotNull Class<T> aClass) {
    return new CollectionPattern<>();
  }

  public static <T> @NotNull CollectionPattern<T> collection() {
    return new CollectionPattern<>();
  }

  public static @NotNull ObjectPattern.Capture<Object> object() {
    return new ObjectPattern.Capture<>(Object.class);
  }

  public static <T> @NotNull ObjectPattern.Capture<T> object(@NotNull T value) {
    @SuppressWarnings("unchecked") Class<T> aClass = (Class<T>)value.getClass();
    return new ObjectPattern.Capture<>(aClass).equalTo(value);
  }

  public static <T> @NotNull ObjectPattern.Capture<T> instanceOf(@NotNull Class<T> aClass) {
    return new ObjectPattern.Capture<>(aClass);
  }

  @SafeVarargs
  public static <E> @NotNull ElementPattern<E> or(@NotNull ElementPattern<? extends E> @NotNull ... patterns) {
    return new Combined<>(patterns, false);
  }

  @SafeVarargs
  public static <E> @NotNull ElementPattern<E> and(@NotNull ElementPattern<? extends E> @NotNull ... patterns) {
    return new Combined<>(patterns, true);
  }

  public static <E> @NotNull ElementPattern<E> not(@NotNull ElementPattern<E> pattern) {
    return new ElementPattern<E>() {
      @Override
      public boolean accepts(@Nullable Object o) {
        return accepts(o, new ProcessingContext());
      }

      @Override
      public boolean accepts(@Nullable Object o, ProcessingContext context) {
        return !pattern.accepts(o, context);
      }
    };
  }

  public static <E> @NotNull ElementPattern<E> alwaysFalse() {
    return new Combined<E>(new ElementPattern[0], false);
  }

  public static <E> @NotNull ElementPattern<E> alwaysTrue() {
    return new Combined<E>(new ElementPattern[0], true);
  }

  /** Accepts when any (or, for and, every) of the patterns accepts; with none, or accepts nothing and and accepts everything. */
  private static final class Combined<E> implements ElementPattern<E> {
    private final ElementPattern<?>[] myPatterns;
    private final boolean myAll;

    Combined(ElementPattern<?>[] patterns, boolean all) {
      myPatterns = patterns;
      myAll = all;
    }

    @Override
    public boolean accepts(@Nullable Object o) {
      return accepts(o, new ProcessingContext());
    }

    @Override
    public boolean accepts(@Nullable Object o, ProcessingContext context) {
      for (ElementPattern<?> pattern : myPatterns) {
        if (pattern.accepts(o, context) != myAll) return !myAll;
      }
      return myAll;
    }
  }
}
