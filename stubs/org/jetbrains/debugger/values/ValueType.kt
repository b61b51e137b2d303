// Stand-in for the platform's JavaScript debugger library: the kinds of JavaScript values.
package org.jetbrains.debugger.values

enum class ValueType {
  OBJECT, NUMBER, STRING, FUNCTION, BOOLEAN, ARRAY, NODE, UNDEFINED, NULL, SYMBOL, BIGINT;

  /** Whether values of the type have properties to show. */
  val isObjectType: Boolean
    get() = this == OBJECT || this == ARRAY || this == FUNCTION || this == NODE
}
