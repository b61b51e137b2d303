// Stand-in for the IDE platform's Stack: an ArrayList used as a stack.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EmptyStackException;

public class Stack<T> extends ArrayList<T> {
  public Stack() {
  }

  public Stack(Collection<? extends T> init) {
    super(init);
  }

  public void push(T t) {
    add(t);
  }

  public T peek() {
    if (isEmpty()) throw new EmptyStackException();
    return get(size() - 1);
  }

  public T pop() {
    if (isEmpty()) throw new EmptyStackException();
    return remove(size() - 1);
  }

  public boolean empty() {
    return isEmpty();
  }

  public T tryPop() {
    return isEmpty() ? null : pop();
  }
}
