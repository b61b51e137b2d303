/*
 * Pairs each converter class used by Phing attributes with a short text key, so schema data can
 * store a converter as text and rebuild it. writeTo stores the key in a converter attribute and
 * readFrom maps it back to the enum constant. getInstance then creates a new converter by
 * reflection.
 */
package com.jetbrains.php.phing.dom.schema;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.xml.Converter;
import com.jetbrains.php.phing.dom.PhingBooleanConverter;
import com.jetbrains.php.phing.dom.PhingDomDefaultTargetConverter;
import com.jetbrains.php.phing.dom.PhingDomPropertyValueConverter;
import com.jetbrains.php.phing.dom.PhingDomRefIdConverter;
import com.jetbrains.php.phing.dom.PhingDomTargetDependsListConverter;
import com.jetbrains.php.phing.dom.PhingPathConverter;
import com.jetbrains.php.phing.dom.PhingPhpClassConverter;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

enum PhingAttributeConverter {
  BOOLEAN(PhingBooleanConverter.class, "boolean"),
  TARGET(PhingDomDefaultTargetConverter.class, "target"),
  /**
   * The cast through the raw Class type makes this converter class fit the constructor's parameter
   * type.
   */
  PROPERTY((Class<? extends Converter>)(Class)PhingDomPropertyValueConverter.class, "property"),
  REF_ID(PhingDomRefIdConverter.class, "refid"),
  TARGET_LIST(PhingDomTargetDependsListConverter.class, "targetList"),
  PATH(PhingPathConverter.class, "path"),
  PHP_CLASS(PhingPhpClassConverter.class, "phpClass");

  private static final Logger LOG = Logger.getInstance(PhingAttributeConverter.class);

  private final Class<? extends Converter> myClass;
  private final String myKey;

  PhingAttributeConverter(Class<? extends Converter> aClass, String key) {
    myClass = aClass;
    myKey = key;
  }

  public Converter getInstance() {
    try {
      // Needs an accessible no-argument constructor; each call returns a new converter.
      return myClass.newInstance();
    }
    catch (InstantiationException | IllegalAccessException e) {
      // After logging, control always reaches the throw below, so callers never get null.
      LOG.error(e);
    }
    throw new IllegalStateException("Failed to instantiate class " + myClass.getName());
  }

  public void writeTo(Element element) {
    element.setAttribute("converter", myKey);
  }

  private static PhingAttributeConverter getFromKey(@NotNull String key) {
    for (PhingAttributeConverter converter : PhingAttributeConverter.values()) {
      if (key.equals(converter.myKey)) {
        return converter;
      }
    }
    // An unknown stored key fails at once instead of silently dropping the converter.
    throw new IllegalStateException("Unknown key " + key);
  }

  /**
   * Reverse lookup by exact class; a class not listed in the constants throws.
   */
  static PhingAttributeConverter getFromClass(@NotNull Class<? extends Converter> aClass) {
    for (PhingAttributeConverter converter : PhingAttributeConverter.values()) {
      if (aClass.equals(converter.myClass)) {
        return converter;
      }
    }
    throw new IllegalStateException("Unknown class " + aClass.getName());
  }

  public static PhingAttributeConverter readFrom(Element element) {
    PhingAttributeConverter converter = null;
    final String converterValue = element.getAttributeValue("converter");
    // A missing attribute means no converter and yields null, while an unknown key throws in
    // getFromKey.
    if (converterValue != null) {
      converter = getFromKey(converterValue);
    }
    return converter;
  }
}
