// Stand-in for the IDE platform's ReadActionProcessor: a processor whose every call runs inside a read action.
package com.intellij.openapi.application;

import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;

public abstract class ReadActionProcessor<T> implements Processor<T> {
  @Override
  public boolean process(T t) {
    return ReadAction.compute(() -> processInReadAction(t));
  }

  public abstract boolean processInReadAction(T t);

  public static @NotNull <T> Processor<T> wrapInReadAction(@NotNull Processor<? super T> processor) {
    return t -> ReadAction.compute(() -> processor.process(t));
  }
}
