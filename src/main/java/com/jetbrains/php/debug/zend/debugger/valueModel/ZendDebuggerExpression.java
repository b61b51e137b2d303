/*
 * Base of a debugger expression node. It keeps the chain of keys from a root expression, the full
 * text sent to the debugger for evaluation, and the value attached once the reply is parsed.
 * Subclasses supply the display label and build children whose path and text extend the parent's.
 */
package com.jetbrains.php.debug.zend.debugger.valueModel;

import org.jetbrains.annotations.NotNull;

public abstract class ZendDebuggerExpression {

  protected String[] myPath;

  protected String myFullName;

  public enum ChildType {ARRAY_ITEM, OBJECT_FIElD, STATIC_FIELD}

  /**
   * Starts as the shared null value, so toString and getValue work before setValue is first
   * called.
   */
  protected ZendDebuggerExpressionValue myExpressionValue = ZendDebuggerExpressionValue.NULL_VALUE;

  @NotNull
  public String[] getPath() {
    return myPath;
  }

  @NotNull
  public abstract String getLastName();

  /**
   * @return Expression corresponding to the one that is required to be executed in the Zend debugger
   */
  @NotNull
  public String getExpression() {
    return myFullName;
  }

  public void setValue(@NotNull ZendDebuggerExpressionValue value) {
    myExpressionValue = value;
  }

  @NotNull
  public ZendDebuggerExpressionValue getValue() {
    return myExpressionValue;
  }

  @NotNull
  public abstract ZendDebuggerExpression createChildExpression(String childPath, String childName, String childRepresentationAsTail);

  @Override
  public String toString() {
    return getLastName() + " = " + getValue().getValueAsString();
  }
}
