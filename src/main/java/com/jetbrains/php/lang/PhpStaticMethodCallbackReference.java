/*
 * Reference on a PHP string literal naming a static method callback, holding the class and method
 * names taken from a parsed static callback. The class part resolves through the shared class-name
 * lookup, and the highlighted range covers only the method name.
 */
package com.jetbrains.php.lang;

import com.intellij.openapi.util.TextRange;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpStaticMethodCallbackReference extends PhpCallbackReferenceBase.PhpClassMemberCallbackReferenceBase {
  @NotNull
  private final String myClassName;
  @NotNull
  private final String myMethodName;

  public PhpStaticMethodCallbackReference(@NotNull StringLiteralExpression element, @NotNull PhpCallbackFunctionUtil.PhpStaticCallback staticCallback) {
    super(element, true);
    myClassName = staticCallback.myClassName;
    myMethodName = staticCallback.myMethodName;
  }

  @NotNull
  @Override
  public Collection<PhpClass> resolveClassReference() {
    return PhpCallbackReferenceBase.PhpClassCallbackReference.resolveClassByName(myClassName, true, myElement);
  }

  @Nullable
  @Override
  public String getClassMemberName() {
    return myMethodName;
  }

  @NotNull
  @Override
  public TextRange getRangeInElement() {
    final StringLiteralExpression call = (StringLiteralExpression)myElement;
    final int start =  call.getValueRange().getStartOffset();
    // This is the last match of the method name in the contents, so a class name containing the
    // same text does not move the range onto the class part.
    final int offsetInValue = call.getContents().lastIndexOf(myMethodName);
    // lastIndexOf gives an offset within the unquoted contents, and shifting by the value-range
    // start makes it relative to the whole literal. For contents Foo::bar with the value starting
    // at 1, offset 5 gives the range 6 to 9.
    return TextRange.from(offsetInValue, myMethodName.length()).shiftRight(start);
  }
}
