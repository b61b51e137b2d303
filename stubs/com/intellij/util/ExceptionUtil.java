// Stand-in for the IDE platform's ExceptionUtil.
package com.intellij.util;

public final class ExceptionUtil {
  private ExceptionUtil() { }

  public static Throwable getRootCause(Throwable e) {
    Throwable current = e;
    while (current.getCause() != null && current.getCause() != current) current = current.getCause();
    return current;
  }
}
