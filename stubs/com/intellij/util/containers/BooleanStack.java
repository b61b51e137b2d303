// Stand-in for the IDE platform's BooleanStack: a stack of booleans.
package com.intellij.util.containers;

import java.util.ArrayDeque;
import java.util.EmptyStackException;

public class BooleanStack {
  private final ArrayDeque<Boolean> myStack = new ArrayDeque<>();

  public void push(boolean value) { myStack.push(value); }

  public boolean pop() {
    if (myStack.isEmpty()) throw new EmptyStackException();
    return myStack.pop();
  }

  public boolean peek() {
    if (myStack.isEmpty()) throw new EmptyStackException();
    return myStack.peek();
  }

  public int size() { return myStack.size(); }

  public boolean empty() { return myStack.isEmpty(); }

  public boolean isEmpty() { return myStack.isEmpty(); }

  public void clear() { myStack.clear(); }
}
