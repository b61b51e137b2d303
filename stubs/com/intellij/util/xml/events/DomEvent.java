// Stand-in for the IDE platform's DomEvent: tells that a DOM element changed.
package com.intellij.util.xml.events;

import com.intellij.util.xml.DomElement;
import org.jetbrains.annotations.NotNull;

public class DomEvent {
  private final DomElement myElement;
  private final boolean myDefined;

  public DomEvent(@NotNull DomElement element, boolean defined) {
    myElement = element;
    myDefined = defined;
  }

  public @NotNull DomElement getElement() { return myElement; }

  /** Whether the element was written (true) or removed (false). */
  public boolean isDefined() { return myDefined; }
}
