// Stand-in for the IDE platform's NullableComputable: a computation that may give null.
package com.intellij.openapi.util;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface NullableComputable<T> extends Computable<T> {
  @Override
  @Nullable T compute();
}
