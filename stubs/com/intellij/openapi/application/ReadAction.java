// Stand-in for the IDE platform's ReadAction: runs a computation under the read lock (the stand-in platform has no lock to take).
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;

public final class ReadAction {
  private ReadAction() {
  }

  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
    return action.compute();
  }
}
