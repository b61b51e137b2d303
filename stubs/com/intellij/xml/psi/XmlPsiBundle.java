// Stand-in for the IDE platform's XmlPsiBundle (messages/XmlPsiBundle.properties of the stand-in): the messages of XML parsing.
package com.intellij.xml.psi;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class XmlPsiBundle extends DynamicBundle {
  private static final XmlPsiBundle INSTANCE = new XmlPsiBundle();

  private XmlPsiBundle() { super("messages.XmlPsiBundle"); }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) { return INSTANCE.getMessage(key, params); }
}
