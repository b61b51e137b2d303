// Stand-in for com.intellij.util.ThrowableConvertor: a conversion that may throw.
package com.intellij.util;

@FunctionalInterface
public interface ThrowableConvertor<U, V, T extends Throwable> {
  V convert(U u) throws T;
}
