// Stand-in for the IDE platform's Range: a closed interval of comparable values.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public class Range<T extends Comparable<? super T>> {
  private final T myFrom;
  private final T myTo;

  public Range(@NotNull T from, @NotNull T to) {
    myFrom = from;
    myTo = to;
  }

  public @NotNull T getFrom() { return myFrom; }

  public @NotNull T getTo() { return myTo; }

  public boolean isWithin(@NotNull T object) { return myFrom.compareTo(object) <= 0 && myTo.compareTo(object) >= 0; }

  @Override
  public boolean equals(Object o) {
    return o instanceof Range && myFrom.equals(((Range<?>)o).myFrom) && myTo.equals(((Range<?>)o).myTo);
  }

  @Override
  public int hashCode() { return Objects.hash(myFrom, myTo); }

  @Override
  public String toString() { return "(" + myFrom + "," + myTo + ")"; }
}
