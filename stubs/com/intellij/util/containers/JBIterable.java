// Stand-in for the IDE platform's JBIterable: a lazily evaluated sequence with filter, map and friends.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class JBIterable<E> implements Iterable<E> {
  private static final JBIterable<?> EMPTY = new JBIterable<>(Collections.emptyList());

  private final Iterable<E> mySource;

  protected JBIterable(@NotNull Iterable<E> source) { mySource = source; }

  @SuppressWarnings("unchecked")
  public static <E> @NotNull JBIterable<E> empty() { return (JBIterable<E>)EMPTY; }

  public static <E> @NotNull JBIterable<E> from(@Nullable Iterable<? extends E> iterable) {
    if (iterable == null) return empty();
    @SuppressWarnings("unchecked") Iterable<E> source = (Iterable<E>)iterable;
    return iterable instanceof JBIterable ? (JBIterable<E>)iterable : new JBIterable<>(source);
  }

  @SafeVarargs
  public static <E> @NotNull JBIterable<E> of(E @Nullable ... elements) {
    return elements == null || elements.length == 0 ? empty() : new JBIterable<>(Arrays.asList(elements));
  }

  /** first, then each next element computed from the one before, until null. */
  public static <E> @NotNull JBIterable<E> generate(@Nullable E first, @NotNull Function<? super E, ? extends E> next) {
    if (first == null) return empty();
    return new JBIterable<>(() -> new Iterator<E>() {
      E current = first;
      @Override public boolean hasNext() { return current != null; }
      @Override public E next() {
        if (current == null) throw new NoSuchElementException();
        E result = current;
        current = next.apply(current);
        return result;
      }
    });
  }

  @Override
  public @NotNull Iterator<E> iterator() { return mySource.iterator(); }

  public @NotNull Stream<E> stream() { return StreamSupport.stream(spliterator(), false); }

  public @NotNull JBIterable<E> filter(@NotNull Predicate<? super E> condition) {
    JBIterable<E> self = this;
    return new JBIterable<>(() -> self.stream().filter(condition).iterator());
  }

  public <T> @NotNull JBIterable<T> filter(@NotNull Class<T> type) {
    JBIterable<E> self = this;
    return new JBIterable<>(() -> self.stream().filter(type::isInstance).map(type::cast).iterator());
  }

  public <T> @NotNull JBIterable<T> map(@NotNull Function<? super E, ? extends T> function) {
    JBIterable<E> self = this;
    return new JBIterable<>(() -> self.stream().<T>map(function).iterator());
  }

  public <T> @NotNull JBIterable<T> flatMap(@NotNull Function<? super E, ? extends Iterable<? extends T>> function) {
    JBIterable<E> self = this;
    return new JBIterable<>(() -> self.stream().flatMap(e -> {
      Iterable<? extends T> inner = function.apply(e);
      return inner == null ? Stream.<T>empty() : StreamSupport.stream(inner.spliterator(), false).map(t -> (T)t);
    }).iterator());
  }

  public @NotNull JBIterable<E> append(@Nullable Iterable<? extends E> other) {
    if (other == null) return this;
    JBIterable<E> self = this;
    return new JBIterable<>(() -> Stream.concat(self.stream(), StreamSupport.stream(other.spliterator(), false)).iterator());
  }

  public @NotNull JBIterable<E> take(int count) {
    JBIterable<E> self = this;
    return new JBIterable<>(() -> self.stream().limit(count).iterator());
  }

  public @NotNull JBIterable<E> skip(int count) {
    JBIterable<E> self = this;
    return new JBIterable<>(() -> self.stream().skip(count).iterator());
  }

  public <R, A> R collect(@NotNull Collector<? super E, A, R> collector) { return stream().collect(collector); }

  public @NotNull List<E> toList() { return Collections.unmodifiableList(stream().toList()); }

  public @NotNull Set<E> toSet() { return Collections.unmodifiableSet(new LinkedHashSet<>(toList())); }

  public @Nullable E first() {
    Iterator<E> iterator = iterator();
    return iterator.hasNext() ? iterator.next() : null;
  }

  public @Nullable E last() {
    E result = null;
    for (E e : this) result = e;
    return result;
  }

  public boolean isEmpty() { return !iterator().hasNext(); }

  public boolean isNotEmpty() { return iterator().hasNext(); }

  public int size() {
    int count = 0;
    for (E ignored : this) count++;
    return count;
  }

  @Override
  public String toString() { return toList().toString(); }

  /** Gives each item to the processor until it returns false; returns false if it stopped. */
  public boolean processEach(@NotNull com.intellij.util.Processor<? super E> processor) {
    for (E e : this) {
      if (!processor.process(e)) return false;
    }
    return true;
  }

  /** The only item, or null when there are none or several. */
  public @Nullable E single() {
    Iterator<E> it = iterator();
    if (!it.hasNext()) return null;
    E first = it.next();
    return it.hasNext() ? null : first;
  }
}
