// Stand-in for the IDE platform's DOM generic info: the children kinds of one DOM element, as its DOM class's getters and the
// registered DOM extenders give them; it is also the registrar the extenders add to.
package com.intellij.util.xml.impl;

import com.intellij.util.xml.XmlName;
import com.intellij.util.xml.reflect.CustomDomChildrenDescription;
import com.intellij.util.xml.reflect.DomAttributeChildDescription;
import com.intellij.util.xml.reflect.DomCollectionChildDescription;
import com.intellij.util.xml.reflect.DomExtension;
import com.intellij.util.xml.reflect.DomExtensionsRegistrar;
import com.intellij.util.xml.reflect.DomFixedChildDescription;
import com.intellij.util.xml.reflect.DomGenericInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DomGenericInfoImpl implements DomGenericInfo, DomExtensionsRegistrar {
  private final List<DomChildDescriptionImpl> myDescriptions = new ArrayList<>();

  private @Nullable DomChildDescriptionImpl find(@NotNull DomChildDescriptionImpl.Kind kind, @NotNull String name) {
    for (DomChildDescriptionImpl description : myDescriptions) {
      if (description.getKind() == kind && description.getXmlElementName().equals(name)) return description;
    }
    return null;
  }

  private @NotNull List<DomChildDescriptionImpl> all(@NotNull DomChildDescriptionImpl.Kind kind) {
    List<DomChildDescriptionImpl> result = new ArrayList<>();
    for (DomChildDescriptionImpl description : myDescriptions) {
      if (description.getKind() == kind) result.add(description);
    }
    return result;
  }

  /** The description a sub-tag of this name falls under: its single or repeated description, else the first custom one. */
  public @Nullable DomChildDescriptionImpl findTagDescription(@NotNull String localName) {
    DomChildDescriptionImpl description = find(DomChildDescriptionImpl.Kind.FIXED, localName);
    if (description == null) description = find(DomChildDescriptionImpl.Kind.COLLECTION, localName);
    if (description == null) {
      List<DomChildDescriptionImpl> custom = all(DomChildDescriptionImpl.Kind.CUSTOM);
      if (!custom.isEmpty()) description = custom.get(0);
    }
    return description;
  }

  private @NotNull DomChildDescriptionImpl add(@NotNull DomChildDescriptionImpl.Kind kind, @Nullable XmlName name, @NotNull Type type,
                                               @Nullable CustomDomChildrenDescription.TagNameDescriptor descriptor) {
    if (name != null) {
      DomChildDescriptionImpl existing = find(kind, name.getLocalName());
      if (existing != null) return existing;
    }
    DomChildDescriptionImpl description = new DomChildDescriptionImpl(kind, name, type, descriptor);
    myDescriptions.add(description);
    return description;
  }

  @Override
  public @Nullable DomFixedChildDescription getFixedChildDescription(@NotNull String tagName) {
    return find(DomChildDescriptionImpl.Kind.FIXED, tagName);
  }

  @Override
  public @Nullable DomCollectionChildDescription getCollectionChildDescription(@NotNull String tagName) {
    return find(DomChildDescriptionImpl.Kind.COLLECTION, tagName);
  }

  @Override
  public @Nullable DomAttributeChildDescription<?> getAttributeChildDescription(@NotNull String attributeName) {
    return find(DomChildDescriptionImpl.Kind.ATTRIBUTE, attributeName);
  }

  @Override
  public @NotNull List<? extends DomFixedChildDescription> getFixedChildrenDescriptions() { return all(DomChildDescriptionImpl.Kind.FIXED); }

  @Override
  public @NotNull List<? extends DomCollectionChildDescription> getCollectionChildrenDescriptions() {
    return all(DomChildDescriptionImpl.Kind.COLLECTION);
  }

  @Override
  public @NotNull List<? extends DomAttributeChildDescription<?>> getAttributeChildrenDescriptions() {
    return all(DomChildDescriptionImpl.Kind.ATTRIBUTE);
  }

  @Override
  public @NotNull List<? extends CustomDomChildrenDescription> getCustomNameChildrenDescription() { return all(DomChildDescriptionImpl.Kind.CUSTOM); }

  @Override
  public @NotNull DomExtension registerGenericAttributeValueChildExtension(@NotNull XmlName name, Type parameterType) {
    return add(DomChildDescriptionImpl.Kind.ATTRIBUTE, name, parameterType == null ? String.class : parameterType, null);
  }

  @Override
  public @NotNull DomExtension registerFixedNumberChildExtension(@NotNull XmlName name, @NotNull Type type) {
    return add(DomChildDescriptionImpl.Kind.FIXED, name, type, null);
  }

  @Override
  public @NotNull DomExtension registerCollectionChildrenExtension(@NotNull XmlName name, @NotNull Type type) {
    return add(DomChildDescriptionImpl.Kind.COLLECTION, name, type, null);
  }

  @Override
  public @NotNull DomExtension registerCustomChildrenExtension(@NotNull Type type) {
    return registerCustomChildrenExtension(type, null);
  }

  @Override
  public @NotNull DomExtension registerCustomChildrenExtension(@NotNull Type type, @Nullable CustomDomChildrenDescription.TagNameDescriptor descriptor) {
    return add(DomChildDescriptionImpl.Kind.CUSTOM, null, type, descriptor);
  }
}
