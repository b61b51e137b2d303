// Stand-in for the IDE platform's ParameterInfoUIContextEx: a hint line whose text passes through an escape function.
package com.intellij.lang.parameterInfo;

import java.util.function.Function;

public interface ParameterInfoUIContextEx extends ParameterInfoUIContext {
  void setEscapeFunction(Function<? super String, String> escapeFunction);
}
