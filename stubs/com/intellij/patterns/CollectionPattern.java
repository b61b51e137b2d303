// Stand-in for the IDE platform's CollectionPattern: tests on collections and their items.
package com.intellij.patterns;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CollectionPattern<T> extends ObjectPattern<Collection<T>, CollectionPattern<T>> {
  @SuppressWarnings("unchecked")
  protected CollectionPattern() {
    super((Class<Collection<T>>)(Class<?>)Collection.class);
  }

  public @NotNull CollectionPattern<T> empty() {
    return withTest("empty", (c, context) -> c.isEmpty());
  }

  public @NotNull CollectionPattern<T> notEmpty() {
    return withTest("notEmpty", (c, context) -> !c.isEmpty());
  }

  public @NotNull CollectionPattern<T> first(@NotNull ElementPattern<?> pattern) {
    return withTest("first", (c, context) -> {
      Iterator<T> iterator = c.iterator();
      return iterator.hasNext() && pattern.accepts(iterator.next(), context);
    });
  }

  public @NotNull CollectionPattern<T> last(@NotNull ElementPattern<?> pattern) {
    return withTest("last", (c, context) -> {
      T last = null;
      boolean any = false;
      for (T t : c) { last = t; any = true; }
      return any && pattern.accepts(last, context);
    });
  }

  public @NotNull CollectionPattern<T> all(@NotNull ElementPattern<?> pattern) {
    return withTest("all", (c, context) -> {
      for (T t : c) {
        if (!pattern.accepts(t, context)) return false;
      }
      return true;
    });
  }

  public @NotNull CollectionPattern<T> atLeastOne(@NotNull ElementPattern<?> pattern) {
    return withTest("atLeastOne", (c, context) -> {
      for (T t : c) {
        if (pattern.accepts(t, context)) return true;
      }
      return false;
    });
  }

  /** The items that match the filter, kept in order, must match the pattern. */
  public @NotNull CollectionPattern<T> filter(@NotNull ElementPattern<?> filter, @NotNull ElementPattern<? extends Collection<T>> pattern) {
    return withTest("filter", (c, context) -> {
      List<T> kept = new ArrayList<>();
      for (T t : c) {
        if (filter.accepts(t, context)) kept.add(t);
      }
      return pattern.accepts(kept, context);
    });
  }

  public @NotNull CollectionPattern<T> size(int size) {
    return withTest("size", (c, context) -> c.size() == size);
  }
}
