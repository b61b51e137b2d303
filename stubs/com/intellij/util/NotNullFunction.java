// Stand-in for the IDE platform's NotNullFunction.
package com.intellij.util;

@FunctionalInterface
public interface NotNullFunction<Param, Result> {
  Result fun(Param param);
}
