// Stand-in for the IDE platform's XmlSerializerUtil: copies the stored properties of one bean into another.
package com.intellij.util.xmlb;

import org.jetbrains.annotations.NotNull;

public final class XmlSerializerUtil {
  private XmlSerializerUtil() { }

  public static <T> void copyBean(@NotNull T from, @NotNull T to) {
    for (Accessor accessor : XmlSerializer.getAccessors(from.getClass())) {
      accessor.set(to, accessor.read(from));
    }
  }

  public static <T> @NotNull T createCopy(@NotNull T from) {
    @SuppressWarnings("unchecked") T copy = (T)XmlSerializer.deserialize(XmlSerializer.serialize(from), from.getClass());
    return copy;
  }
}
