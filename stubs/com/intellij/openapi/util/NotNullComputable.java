// Stand-in for the IDE platform's NotNullComputable: a computation that gives a value that is never null.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface NotNullComputable<T> extends Computable<T> {
  @Override
  @NotNull T compute();
}
