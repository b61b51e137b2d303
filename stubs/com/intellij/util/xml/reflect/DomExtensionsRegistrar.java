// Stand-in for the IDE platform's DomExtensionsRegistrar: what a DomExtender adds children kinds to a DOM element through.
package com.intellij.util.xml.reflect;

import com.intellij.util.xml.XmlName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Type;

public interface DomExtensionsRegistrar {
  /** An attribute whose value converts to the given type (String, Boolean, Integer... or what the converter set makes). */
  @NotNull DomExtension registerGenericAttributeValueChildExtension(@NotNull XmlName name, Type parameterType);

  /** A sub-tag that occurs once, viewed as an element of the given DOM class. */
  @NotNull DomExtension registerFixedNumberChildExtension(@NotNull XmlName name, @NotNull Type type);

  /** A sub-tag that may occur any number of times, viewed as elements of the given DOM class. */
  @NotNull DomExtension registerCollectionChildrenExtension(@NotNull XmlName name, @NotNull Type type);

  /** Sub-tags of any other name, viewed as elements of the given DOM class. */
  @NotNull DomExtension registerCustomChildrenExtension(@NotNull Type type);

  @NotNull DomExtension registerCustomChildrenExtension(@NotNull Type type, @Nullable CustomDomChildrenDescription.TagNameDescriptor descriptor);
}
