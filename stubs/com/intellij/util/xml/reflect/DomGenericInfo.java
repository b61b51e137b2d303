// Stand-in for the IDE platform's DomGenericInfo: the children kinds that a DOM element has.
package com.intellij.util.xml.reflect;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface DomGenericInfo {
  @Nullable DomFixedChildDescription getFixedChildDescription(@NotNull String tagName);

  @Nullable DomCollectionChildDescription getCollectionChildDescription(@NotNull String tagName);

  @Nullable DomAttributeChildDescription<?> getAttributeChildDescription(@NotNull String attributeName);

  @NotNull List<? extends DomFixedChildDescription> getFixedChildrenDescriptions();

  @NotNull List<? extends DomCollectionChildDescription> getCollectionChildrenDescriptions();

  @NotNull List<? extends DomAttributeChildDescription<?>> getAttributeChildrenDescriptions();

  @NotNull List<? extends CustomDomChildrenDescription> getCustomNameChildrenDescription();
}
