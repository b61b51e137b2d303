// Stand-in for the IDE platform's SmartList: a list (here a plain array list).
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class SmartList<E> extends ArrayList<E> {
  public SmartList() { }

  public SmartList(E element) { add(element); }

  public SmartList(@NotNull Collection<? extends E> elements) { super(elements); }

  @SafeVarargs
  public SmartList(E @NotNull ... elements) { super(Arrays.asList(elements)); }
}
