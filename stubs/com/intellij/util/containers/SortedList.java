// Stand-in for the IDE platform's SortedList: a list kept in the order of its comparator.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortedList<T> extends AbstractList<T> {
  private final Comparator<? super T> myComparator;
  private final List<T> myItems = new ArrayList<>();

  public SortedList(@NotNull Comparator<? super T> comparator) { myComparator = comparator; }

  /** Inserts after the equal items already there. */
  @Override
  public boolean add(T t) {
    int i = Collections.binarySearch(myItems, t, myComparator);
    if (i < 0) {
      i = -i - 1;
    }
    else {
      while (i < myItems.size() && myComparator.compare(myItems.get(i), t) == 0) i++;
    }
    myItems.add(i, t);
    return true;
  }

  /**
   * The index is ignored and the item sorted in; the platform's SortedList throws here.
   */
  @Override
  public void add(int index, T element) { add(element); }

  @Override
  public T get(int index) { return myItems.get(index); }

  @Override
  public T remove(int index) { return myItems.remove(index); }

  @Override
  public int size() { return myItems.size(); }

  @Override
  public void clear() { myItems.clear(); }

  public @NotNull Comparator<? super T> getComparator() { return myComparator; }
}
