// Stand-in for the IDE platform's Promise: a result that arrives later, with success and error callbacks.
package org.jetbrains.concurrency;

import java.util.function.Consumer;

public interface Promise<T> {
  Promise<T> onSuccess(Consumer<? super T> handler);

  Promise<T> onError(Consumer<? super Throwable> handler);
}
