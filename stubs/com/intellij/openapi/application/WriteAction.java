// Stand-in for the IDE platform's WriteAction: runs a computation under the write lock through the application.
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;

public final class WriteAction {
  private WriteAction() {
  }

  public static <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
    ApplicationManager.getApplication().runWriteAction((ThrowableComputable<Object, E>)() -> {
      action.run();
      return null;
    });
  }

  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
    return ApplicationManager.getApplication().runWriteAction(action);
  }

  public static <E extends Throwable> void runAndWait(ThrowableRunnable<E> action) throws E {
    // This runs on the calling thread, not on the event thread as in the platform.
    run(action);
  }

  public static <T, E extends Throwable> T computeAndWait(ThrowableComputable<T, E> action) throws E {
    return compute(action);
  }
}
