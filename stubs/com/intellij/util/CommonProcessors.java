// Stand-in for the IDE platform's CommonProcessors: processors that collect or find items.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class CommonProcessors {
  private CommonProcessors() { }

  public static class CollectProcessor<T> implements Processor<T> {
    private final Collection<T> myCollection;

    public CollectProcessor() { this(new ArrayList<>()); }

    public CollectProcessor(@NotNull Collection<T> collection) { myCollection = collection; }

    @Override
    public boolean process(T t) {
      if (accept(t)) myCollection.add(t);
      return true;
    }

    protected boolean accept(T t) { return true; }

    public @NotNull Collection<T> getResults() { return myCollection; }
  }

  public static class CollectUniquesProcessor<T> implements Processor<T> {
    private final Set<T> myCollection = new LinkedHashSet<>();

    @Override
    public boolean process(T t) {
      myCollection.add(t);
      return true;
    }

    public @NotNull Collection<T> getResults() { return myCollection; }
  }

  public abstract static class FindProcessor<T> implements Processor<T> {
    private T myValue;
    private boolean myFound;

    public boolean isFound() { return myFound; }

    public @Nullable T getFoundValue() { return myValue; }

    public @Nullable T reset() {
      T old = myValue;
      myValue = null;
      myFound = false;
      return old;
    }

    @Override
    public boolean process(T t) {
      if (accept(t)) {
        myValue = t;
        myFound = true;
        return false;
      }
      return true;
    }

    protected abstract boolean accept(T t);
  }

  public static class FindFirstProcessor<T> extends FindProcessor<T> {
    @Override
    protected boolean accept(T t) { return true; }
  }
}
