/*
 * Describes the type of a schema attribute, converts it to and from an element's "type" attribute,
 * and registers a matching DOM attribute extension. A type is either class-based, where a Java
 * class is the attribute's value type, or values-based, where a comma-separated list of strings
 * backs a converter. fromString tries the class-based parse first and falls back to a values list,
 * so any text that is neither a cached id nor a loadable class name becomes a list of values. The
 * static initializer caches four common classes, keyed both by class and by short id.
 */
package com.jetbrains.php.phing.dom.schema;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.util.xml.XmlName;
import com.intellij.util.xml.reflect.DomExtension;
import com.intellij.util.xml.reflect.DomExtensionsRegistrar;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class PhingAttributeType {
  /**
   * Maps each cached type's short id ("", "boolean", "int", "psiFSItem") to that type; it is built
   * from FREQUENT_CLASS_TYPE_CACHE, so both maps hold the same instances.
   */
  private final static Map<String, ClassBasedType> FREQUENT_CLASS_TYPE_TO_ID_CACHE;
  private final static Map<Class, ClassBasedType> FREQUENT_CLASS_TYPE_CACHE;

  @NonNls private static final String TYPE_ATTRIBUTE_NAME = "type";

  static {
    Map<Class, ClassBasedType> classToType = new HashMap<Class, ClassBasedType>();
    classToType.put(String.class, new ClassBasedType(String.class, ""));
    classToType.put(Boolean.class, new ClassBasedType(Boolean.class, "boolean"));
    classToType.put(Integer.class, new ClassBasedType(Integer.class, "int"));
    classToType.put(PsiFileSystemItem.class, new ClassBasedType(PsiFileSystemItem.class, "psiFSItem"));
    FREQUENT_CLASS_TYPE_CACHE = Collections.unmodifiableMap(classToType);

    @NonNls Map<String, ClassBasedType> idToAttr = new HashMap<String, ClassBasedType>();
    for (ClassBasedType classBasedType : FREQUENT_CLASS_TYPE_CACHE.values()) {
        idToAttr.put(classBasedType.getRepresentation(), classBasedType);
    }
    FREQUENT_CLASS_TYPE_TO_ID_CACHE = Collections.unmodifiableMap(idToAttr);
  }

  @NotNull
  abstract DomExtension registerXmlName(final String xmlName, final DomExtensionsRegistrar registrar);

  void writeTo(Element element) {
    String representation = getRepresentation();
    // The String type's representation is empty, so it writes no type attribute; on reading, a
    // missing attribute gives null, which notNullize turns into "" and which maps back to the
    // String type.
    if (!StringUtil.isEmptyOrSpaces(representation)) {
      element.setAttribute(TYPE_ATTRIBUTE_NAME, representation);
    }
  }

  @Nullable
  protected abstract String getRepresentation();

  @NotNull
  static PhingAttributeType fromString(@Nullable final String description) {
    // Returns null only when the text is not a cached id and Class.forName cannot load it.
    PhingAttributeType result = ClassBasedType.parseRepresentation(description);
    if (result == null) {
      result = ValuesBasedType.parseRepresentation(description);
    }
    return result;
  }

  @NotNull
  public static PhingAttributeType readFrom(final Element attributeElement) {
    final String typeValue = attributeElement.getAttributeValue(TYPE_ATTRIBUTE_NAME);
    return fromString(typeValue);
  }

  /**
   * Classes outside the four cached ones get a new instance whose representation is the fully
   * qualified class name, so writeTo followed by readFrom reloads that class through
   * Class.forName.
   */
  public static PhingAttributeType getForClass(final Class aClass) {
    final PhingAttributeType type = FREQUENT_CLASS_TYPE_CACHE.get(aClass);
    if (type != null) {
      return type;
    }
    return new ClassBasedType(aClass);
  }

  private static final class ClassBasedType extends PhingAttributeType {
    private final Class myType;
    private final String myRepresentation;

    private ClassBasedType(final Class type) {
      this(type, type.getName());
    }

    private ClassBasedType(final Class type, @NonNls final String representation) {
      myType = type;
      myRepresentation = representation;
    }

    @NotNull
    @Override
    DomExtension registerXmlName(final String xmlName, DomExtensionsRegistrar registrar) {
      return registrar.registerGenericAttributeValueChildExtension(new XmlName(xmlName), myType);
    }

    protected String getRepresentation() {
      return myRepresentation;
    }

    public Class getType() {
      return myType;
    }

    public static PhingAttributeType parseRepresentation(final String description) {
      final String normalizedDescription = StringUtil.notNullize(description);
      final ClassBasedType frequentType = FREQUENT_CLASS_TYPE_TO_ID_CACHE.get(normalizedDescription);
      if (frequentType != null) {
        return frequentType;
      }

      final Class result;
      try {
        // Example: "java.lang.Long" loads and becomes a class-based type, while "yes,no" throws
        // ClassNotFoundException, so fromString returns a values type holding [yes, no].
        result = Class.forName(normalizedDescription);
      }
      catch (ClassNotFoundException ignored) {
        return null;
      }

      // Going through getForClass returns the shared cached instance when the loaded class is one
      // of the four frequent ones.
      return result == null ? null : getForClass(result);
    }

  }

  private static final class ValuesBasedType extends PhingAttributeType {
    private final List<String> myValues;

    private ValuesBasedType(final List<String> values) {
      myValues = values;
    }

    @NotNull
    @Override
    DomExtension registerXmlName(final String xmlName, DomExtensionsRegistrar registrar) {
      // The value is registered as a plain String; the converter built from myValues is what ties
      // it to the allowed list.
      final DomExtension domExtension =
        registrar.registerGenericAttributeValueChildExtension(new XmlName(xmlName), String.class);
      domExtension.setConverter(new ValuesResolvingConverter(myValues));
      return domExtension;
    }

    protected String getRepresentation() {
      // Joining with "," mirrors the split in parseRepresentation, so a list round-trips as long
      // as no value contains a comma.
      return StringUtil.join(myValues, ",");
    }

    public static PhingAttributeType parseRepresentation(final String description) {
      final List<String> values = StringUtil.split(description, ",");
      return new ValuesBasedType(values);
    }
  }
}
