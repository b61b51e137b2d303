// Stand-in for the IDE platform's convert context implementation: the context of one DOM value.
package com.intellij.util.xml.impl;

import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.DomElement;
import org.jetbrains.annotations.NotNull;

public class DomConvertContext extends ConvertContext {
  private final DomElement myElement;

  public DomConvertContext(@NotNull DomElement element) {
    myElement = element;
  }

  @Override
  public @NotNull DomElement getInvocationElement() { return myElement; }
}
