// Stand-in for com.intellij.util.containers.FilteringIterator: iterates over the elements a condition accepts.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import org.jetbrains.annotations.NotNull;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class FilteringIterator<Dom, E extends Dom> implements Iterator<E> {
  private final Iterator<? extends Dom> myDelegate;
  private final Condition<? super Dom> myCondition;
  private boolean myNextObtained;
  private boolean myCurrentIsValid;
  private Dom myCurrent;

  public FilteringIterator(@NotNull Iterator<? extends Dom> delegate, @NotNull Condition<? super Dom> condition) {
    myDelegate = delegate;
    myCondition = condition;
  }

  private void obtainNext() {
    if (myNextObtained) return;
    myCurrentIsValid = false;
    while (myDelegate.hasNext()) {
      myCurrent = myDelegate.next();
      if (myCondition.value(myCurrent)) {
        myCurrentIsValid = true;
        break;
      }
    }
    myNextObtained = true;
  }

  @Override
  public boolean hasNext() {
    obtainNext();
    return myCurrentIsValid;
  }

  @SuppressWarnings("unchecked")
  @Override
  public E next() {
    if (!hasNext()) throw new NoSuchElementException();
    myNextObtained = false;
    return (E)myCurrent;
  }

  @Override
  public void remove() { myDelegate.remove(); }

  public static @NotNull <T> Condition<T> instanceOf(@NotNull Class<? extends T> aClass) {
    return aClass::isInstance;
  }

  public static @NotNull <Dom, T extends Dom> Iterator<T> create(@NotNull Iterator<? extends Dom> iterator, @NotNull Condition<? super Dom> condition) {
    return new FilteringIterator<>(iterator, condition);
  }
}
