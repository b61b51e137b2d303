// Stand-in for the IDE platform's PairFunction.
package com.intellij.util;

public interface PairFunction<Arg1, Arg2, ResultType> {
  ResultType fun(Arg1 t, Arg2 v);
}
