/*
 * Reference on the class part of a static method callback string, such as Foo in Foo::bar. It
 * resolves through the class callback base using the stored class name.
 */
package com.jetbrains.php.lang;

import com.intellij.openapi.util.TextRange;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpStaticMethodClassCallbackReference extends PhpCallbackReferenceBase.PhpClassCallbackReference {
  private final String myClassName;

  public PhpStaticMethodClassCallbackReference(@NotNull StringLiteralExpression element, @NotNull String className) {
    super(element, true);
    myClassName = className;
  }

  @Nullable
  @Override
  protected String getCallbackName() {
    return myClassName;
  }

  @NotNull
  @Override
  public TextRange getRangeInElement() {
    final StringLiteralExpression call = (StringLiteralExpression)myElement;
    final int start =  call.getValueRange().getStartOffset();
    final int index = call.getContents().indexOf("::");
    // Without a separator the whole value is the range; otherwise the range ends before the first
    // ::, so Foo::bar with value start 1 and index 3 gives the range 1 to 4.
    if (index == -1) {
      return call.getValueRange();
    } else {
      return TextRange.create(start, start + index);
    }
  }
}
