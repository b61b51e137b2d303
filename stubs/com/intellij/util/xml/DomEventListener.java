// Stand-in for the IDE platform's DomEventListener: told of changes to DOM elements.
package com.intellij.util.xml;

import com.intellij.util.xml.events.DomEvent;
import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

public interface DomEventListener extends EventListener {
  default void eventOccured(@NotNull DomEvent event) { }
}
