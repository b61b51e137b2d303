/*
 * Concrete expression node. The public constructor makes a root whose path holds only the trimmed
 * expression. createChildExpression goes through the private constructor, which copies the
 * parent's path, appends one element and appends one text suffix to the parent's expression. The
 * presentation string is only the label that getLastName returns.
 */
package com.jetbrains.php.debug.zend.debugger.valueModel;

import org.jetbrains.annotations.NotNull;

public class ZendDebuggerExpressionImpl extends ZendDebuggerExpression {

  @NotNull
  private final String myPresentation;

  public ZendDebuggerExpressionImpl(@NotNull String expression,
                                    @NotNull String presentation) {
    // Only the path entry is trimmed; the full name keeps the expression exactly as given.
    myPath = new String[]{expression.trim()};
    myFullName = expression;
    myPresentation = presentation;
  }

  @Override
  @NotNull
  public String getLastName() {
    return myPresentation;
  }

  @Override
  @NotNull
  public ZendDebuggerExpression createChildExpression(@NotNull String pathElement,
                                                      @NotNull String childPresentation,
                                                      @NotNull String endRepresentation) {
    return new ZendDebuggerExpressionImpl(this, pathElement, childPresentation, endRepresentation);
  }

  private ZendDebuggerExpressionImpl(@NotNull ZendDebuggerExpression parent,
                                     @NotNull String pathElement,
                                     @NotNull String presentation,
                                     @NotNull String representation) {
    String[] parentName = parent.getPath();
    myPath = new String[parentName.length + 1];
    System.arraycopy(parentName, 0, myPath, 0, parentName.length);
    myPath[parentName.length] = pathElement;
    // For a parent "$arr" and representation "['k']", the child text becomes "$arr['k']", and its
    // path is the parent's path plus the given element.
    myFullName = parent.getExpression() + representation;
    myPresentation = presentation;
  }
}
