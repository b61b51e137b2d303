// Stand-in for the IDE platform's DOM children descriptions: one kind of child (attribute, single sub-tag, repeated sub-tag or custom
// sub-tags) registered for an element, which is also the DomExtension an extender fills in.
package com.intellij.util.xml.impl;

import com.intellij.openapi.util.Key;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.Converter;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.XmlName;
import com.intellij.util.xml.reflect.CustomDomChildrenDescription;
import com.intellij.util.xml.reflect.DomAttributeChildDescription;
import com.intellij.util.xml.reflect.DomCollectionChildDescription;
import com.intellij.util.xml.reflect.DomExtension;
import com.intellij.util.xml.reflect.DomFixedChildDescription;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DomChildDescriptionImpl implements DomAttributeChildDescription<Object>, DomFixedChildDescription, DomCollectionChildDescription,
                                                CustomDomChildrenDescription, DomExtension {
  public enum Kind { ATTRIBUTE, FIXED, COLLECTION, CUSTOM }

  private final Kind myKind;
  private final XmlName myName;
  private final Type myType;
  private final TagNameDescriptor myTagNameDescriptor;
  private final Map<Key<?>, Object> myUserData = new HashMap<>();
  private final List<Annotation> myAnnotations = new ArrayList<>();
  private Converter myConverter;

  public DomChildDescriptionImpl(@NotNull Kind kind, @Nullable XmlName name, @NotNull Type type, @Nullable TagNameDescriptor descriptor) {
    myKind = kind;
    myName = name == null ? new XmlName("") : name;
    myType = type;
    myTagNameDescriptor = descriptor;
  }

  public @NotNull Kind getKind() { return myKind; }

  /** The raw class of the children (for attributes, the class of the converted value). */
  public static @NotNull Class<?> rawClass(@Nullable Type type) {
    if (type instanceof Class<?> c) return c;
    if (type instanceof ParameterizedType p) return rawClass(p.getRawType());
    return Object.class;
  }

  public @Nullable Converter getConverter() { return myConverter; }

  @Override
  public @NotNull DomExtension setConverter(@NotNull Converter converter) {
    myConverter = converter;
    return this;
  }

  @Override
  public @NotNull DomExtension addCustomAnnotation(@NotNull Annotation annotation) {
    myAnnotations.add(annotation);
    return this;
  }

  @Override
  public <T extends Annotation> @Nullable T getAnnotation(@NotNull Class<T> annotationClass) {
    // Only annotations added by addCustomAnnotation are seen here; the platform also reads those
    // on the child's getter method.
    for (Annotation annotation : myAnnotations) {
      if (annotation.annotationType() == annotationClass) return annotationClass.cast(annotation);
    }
    return null;
  }

  @Override
  public <T> void putUserData(@NotNull Key<T> key, @Nullable T value) { myUserData.put(key, value); }

  @Override
  @SuppressWarnings("unchecked")
  public <T> @Nullable T getUserData(@NotNull Key<T> key) { return (T)myUserData.get(key); }

  @Override
  public @NotNull XmlName getXmlName() { return myName; }

  @Override
  public @NotNull String getXmlElementName() { return myName.getLocalName(); }

  @Override
  public @NotNull Type getType() { return myType; }

  /**
   * Always 1 in this stub, so getValues stops at the first fixed child; the platform gives the
   * declared number of fixed children.
   */
  @Override
  public int getCount() { return 1; }

  @Override
  public @Nullable TagNameDescriptor getTagNameDescriptor() { return myTagNameDescriptor; }

  @Override
  @SuppressWarnings("unchecked")
  public @NotNull GenericAttributeValue<Object> getDomAttributeValue(@NotNull DomElement parent) {
    return (GenericAttributeValue<Object>)DomInvocationHandler.getHandler(parent).getAttributeValue(this);
  }

  @Override
  public @NotNull List<? extends DomElement> getValues(@NotNull DomElement parent) {
    if (myKind == Kind.ATTRIBUTE) return List.of(getDomAttributeValue(parent));
    List<DomElement> result = new ArrayList<>();
    XmlTag tag = parent.getXmlElement() instanceof XmlTag t ? t : null;
    if (tag == null) return result;
    DomManagerImpl manager = (DomManagerImpl)parent.getManager();
    for (XmlTag subTag : tag.getSubTags()) {
      if (myKind != Kind.CUSTOM && !myName.getLocalName().equals(subTag.getLocalName())) continue;
      DomElement child = manager.getDomElement(subTag);
      if (child != null && child.getChildDescription() == this) {
        result.add(child);
        if (myKind == Kind.FIXED) break;
      }
    }
    return result;
  }

  @Override
  public String toString() { return myKind + " " + myName + " " + myType.getTypeName(); }
}
