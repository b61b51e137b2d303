// Stand-in for the IDE platform's IntStack: a growable stack of ints.
package com.intellij.util.containers;

import java.util.Arrays;
import java.util.EmptyStackException;

public class IntStack {
  private int[] myData = new int[8];
  private int mySize;

  public void push(int value) {
    if (mySize == myData.length) myData = Arrays.copyOf(myData, mySize * 2);
    myData[mySize++] = value;
  }

  public int pop() {
    if (mySize == 0) throw new EmptyStackException();
    return myData[--mySize];
  }

  public int peek() {
    if (mySize == 0) throw new EmptyStackException();
    return myData[mySize - 1];
  }

  public int size() {
    return mySize;
  }

  public boolean empty() {
    return mySize == 0;
  }

  public void clear() {
    mySize = 0;
  }
}
