/*
 * Describes one attribute of a Phing element: its name, whether it is required, a property or a
 * name value, an optional converter, and its type. registerAsChildOf turns this description into a
 * DOM extension with annotations and a converter. writeTo and readFrom convert it to and from a
 * JDOM element named after the attribute. The nested classes are hand-made Required and NameValue
 * annotation instances that are attached as custom annotations.
 */
package com.jetbrains.php.phing.dom.schema;

import com.intellij.openapi.util.Key;
import com.intellij.util.xml.Converter;
import com.intellij.util.xml.NameValue;
import com.intellij.util.xml.Required;
import com.intellij.util.xml.reflect.DomAttributeChildDescription;
import com.intellij.util.xml.reflect.DomExtension;
import com.intellij.util.xml.reflect.DomExtensionsRegistrar;

import java.lang.annotation.Annotation;
import java.util.Comparator;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhingAttributeInfo {

  /**
   * Marks name-value attributes on the registered extension so that isNameValue can detect them
   * later from the child description.
   */
  private static final Key<Boolean> NAME_VALUE_KEY = Key.create("phing_name_value_attr");

  /**
   * Orders attribute descriptions alphabetically by name.
   */
  public static final Comparator<PhingAttributeInfo> NAME_COMPARATOR =
    Comparator.comparing(PhingAttributeInfo::getName);

  private final boolean isRequired;

  private final boolean isProperty;

  private final boolean isNameValue;

  @Nullable
  private final PhingAttributeConverter myConverter;

  @NotNull
  private final String myName;

  @NotNull
  private final PhingAttributeType myType;

  public PhingAttributeInfo(@NotNull String name, boolean isRequired, boolean isProperty, boolean isNameValue,
                            @Nullable PhingAttributeConverter converter, @NotNull PhingAttributeType type) {
    this.isRequired = isRequired;
    this.isProperty = isProperty;
    this.isNameValue = isNameValue;
    myName = name;
    myConverter = converter;
    myType = type;
  }

  public boolean isProperty() {
    return isProperty;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  public void registerAsChildOf(DomExtensionsRegistrar registrar) {
    // The attribute type decides how the XML name is registered and returns the extension to
    // decorate.
    final DomExtension domExtension = myType.registerXmlName(myName, registrar);
    if (isRequired){
      domExtension.addCustomAnnotation(new MyRequired());
    }
    if (myConverter != null) {
      // A fresh converter is created for each registration.
      final Converter instance = myConverter.getInstance();
      domExtension.setConverter(instance);
    }
    if (isNameValue) {
      domExtension.addCustomAnnotation(new MyNameValue());
      // Besides the annotation, the flag is stored as user data, which isNameValue reads back.
      domExtension.putUserData(NAME_VALUE_KEY, Boolean.TRUE);
    }
  }

  public static boolean isNameValue(DomAttributeChildDescription description) {
    // Attributes registered without the flag return null here, which counts as false.
    return Boolean.TRUE.equals(description.getUserData(NAME_VALUE_KEY));
  }

  public Element writeTo() {
    final Element result = new Element(myName);
    // Flags are written only when true, so an absent attribute means false, as readFrom expects.
    if (isRequired) {
      result.setAttribute("required", "true");
    }
    if (isProperty) {
      result.setAttribute("property", "true");
    }
    if (isNameValue) {
      result.setAttribute("nameValue", "true");
    }
    if (myConverter != null) {
      myConverter.writeTo(result);
    }
    // The type writes its own data after the converter on the same element.
    myType.writeTo(result);
    return result;
  }

  public static PhingAttributeInfo readFrom(Element element) {
    final String name = element.getName();
    final String required = element.getAttributeValue("required");
    final String property = element.getAttributeValue("property");
    final String nameValue = element.getAttributeValue("nameValue");
    final PhingAttributeConverter converter = PhingAttributeConverter.readFrom(element);
    final PhingAttributeType type = PhingAttributeType.readFrom(element);
    // Any value other than exactly true, including a missing attribute, gives false.
    return new PhingAttributeInfo(name, "true".equals(required), "true".equals(property), "true".equals(nameValue), converter, type);
  }

  /**
   * Marks the attribute's value as the element's name, both unique and referencable.
   */
  private static class MyNameValue implements NameValue {
    public boolean unique() {
      return true;
    }

    public boolean referencable() {
      return true;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
      return NameValue.class;
    }
  }

  /**
   * Required with a non-empty value, but not treated as an identifier.
   */
  public static class MyRequired implements Required {
    public boolean value() {
      return true;
    }

    public boolean nonEmpty() {
      return true;
    }

    public boolean identifier() {
      return false;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
      return Required.class;
    }
  }
}
