// Stand-in for the IDE platform's NullableFunction: a Function that may give null.
package com.intellij.util;

@FunctionalInterface
public interface NullableFunction<Param, Result> extends Function<Param, Result> {
}
