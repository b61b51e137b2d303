// Stand-in for the IDE platform's DomExtender: adds children kinds to DOM elements of a class (registered as dom.extender).
package com.intellij.util.xml.reflect;

import com.intellij.util.xml.DomElement;
import org.jetbrains.annotations.NotNull;

public abstract class DomExtender<T extends DomElement> {
  public abstract void registerExtensions(@NotNull T t, @NotNull DomExtensionsRegistrar registrar);
}
