// Stand-in for the IDE platform's ObjectPattern: a pattern made of a first test and added conditions; every add returns a new pattern.
package com.intellij.patterns;

import com.intellij.openapi.util.Key;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ObjectPattern<T, Self extends ObjectPattern<T, Self>> implements ElementPattern<T>, Cloneable {
  private final InitialPatternCondition<T> myInitialCondition;
  private List<PatternCondition<? super T>> myConditions = new ArrayList<>();

  protected ObjectPattern(@NotNull InitialPatternCondition<T> condition) {
    myInitialCondition = condition;
  }

  protected ObjectPattern(@NotNull Class<T> aClass) {
    this(new InitialPatternCondition<T>(aClass) { });
  }

  public @NotNull InitialPatternCondition<T> getInitialCondition() {
    return myInitialCondition;
  }

  @Override
  public boolean accepts(@Nullable Object o) {
    return accepts(o, new ProcessingContext());
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean accepts(@Nullable Object o, ProcessingContext context) {
    if (!myInitialCondition.accepts(o, context)) return false;
    for (PatternCondition<? super T> condition : myConditions) {
      if (!((PatternCondition<Object>)condition).accepts(o, context)) return false;
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  public @NotNull Self with(@NotNull PatternCondition<? super T> condition) {
    try {
      ObjectPattern<T, Self> copy = (ObjectPattern<T, Self>)clone();
      copy.myConditions = new ArrayList<>(myConditions);
      copy.myConditions.add(condition);
      return (Self)copy;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Adds a condition given as a test of the object and the processing context. */
  protected @NotNull Self withTest(@NotNull String name, @NotNull java.util.function.BiPredicate<? super T, ProcessingContext> test) {
    return with(new PatternCondition<T>(name) {
      @Override
      public boolean accepts(@NotNull T t, ProcessingContext context) {
        return test.test(t, context);
      }
    });
  }

  public @NotNull Self and(@NotNull ElementPattern<?> pattern) {
    return withTest("and", (t, context) -> pattern.accepts(t, context));
  }

  public @NotNull Self andNot(@NotNull ElementPattern<?> pattern) {
    return withTest("andNot", (t, context) -> !pattern.accepts(t, context));
  }

  public @NotNull Self andOr(@NotNull ElementPattern<?> @NotNull ... patterns) {
    return withTest("andOr", (t, context) -> {
      for (ElementPattern<?> pattern : patterns) {
        if (pattern.accepts(t, context)) return true;
      }
      return false;
    });
  }

  public @NotNull Self equalTo(@NotNull T o) {
    return withTest("equalTo", (t, context) -> t.equals(o));
  }

  @SuppressWarnings("unchecked")
  public @NotNull Self oneOf(T @NotNull ... values) {
    Set<T> set = new HashSet<>(Arrays.asList(values));
    return withTest("oneOf", (t, context) -> set.contains(t));
  }

  public @NotNull Self oneOf(@NotNull Collection<T> values) {
    Set<T> set = new HashSet<>(values);
    return withTest("oneOf", (t, context) -> set.contains(t));
  }

  public @NotNull Self notNull() {
    return withTest("notNull", (t, context) -> t != null);
  }

  /** Records the matched object in the context under the key. */
  public @NotNull Self save(@NotNull Key<? super T> key) {
    return withTest("save", (t, context) -> {
      context.put(key, t);
      return true;
    });
  }

  public @NotNull Self save(@NotNull String key) {
    return withTest("save", (t, context) -> {
      context.put(key, t);
      return true;
    });
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + myConditions;
  }

  public static class Capture<T> extends ObjectPattern<T, Capture<T>> {
    public Capture(@NotNull Class<T> aClass) {
      super(aClass);
    }

    public Capture(@NotNull InitialPatternCondition<T> condition) {
      super(condition);
    }
  }
}
