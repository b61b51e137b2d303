// Stand-in for the IDE platform's configuration-store XmlSerializer: stores a bean's options into an element and reads them back.
package com.intellij.configurationStore;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public final class XmlSerializer {
  private XmlSerializer() { }

  public static void deserializeInto(@NotNull Element element, @NotNull Object bean) {
    com.intellij.util.xmlb.XmlSerializer.deserializeInto(bean, element);
  }

  /** The bean's options as an element; null when none differs from its defaults is not told apart here. */
  public static @NotNull Element serialize(@NotNull Object bean) {
    return com.intellij.util.xmlb.XmlSerializer.serialize(bean);
  }

  public static void serializeObjectInto(@NotNull Object bean, @NotNull Element element) {
    com.intellij.util.xmlb.XmlSerializer.serializeObjectInto(bean, element);
  }
}
