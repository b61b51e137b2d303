package com.jetbrains.php.phing.dom.predefined;

import com.intellij.psi.PsiElement;
import com.intellij.util.xml.GenericAttributeValue;
import com.jetbrains.php.phing.dom.PropertiesProvider;
import com.jetbrains.php.phing.dom.schema.PhingTagInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A task that defines properties: each attribute the schema marks as a property attribute holds
 * the name of a property the task sets (for example available's "property"), and subclasses add
 * names the task sets by itself. The values are only known when the build runs, so a defined
 * property reads as an empty string.
 */
public abstract class PhingPredefinedPropertyDefiningElement extends PhingPredefinedElement implements PropertiesProvider {

  /** Names the task defines without naming them in an attribute. */
  protected List<String> getImplicitPropertyNames() {
    return Collections.emptyList();
  }

  /**
   * Recomputed on every call from the current attribute text, so edits to the tag show up at once.
   * Missing or empty attributes name no property. Schema attributes come first, then implicit
   * names, and duplicates are kept.
   */
  private List<String> getPropertyNames() {
    final List<String> result = new ArrayList<>();
    final PhingTagInfo info = getPhingInfo();
    if (info != null) {
      for (String attributeName : info.getPropertyNames()) {
        final GenericAttributeValue value = findAttributeValue(attributeName);
        final String propertyName = value == null ? null : value.getRawText();
        if (propertyName != null && !propertyName.isEmpty()) {
          result.add(propertyName);
        }
      }
    }
    result.addAll(getImplicitPropertyNames());
    return result;
  }

  @Override
  public @NotNull Iterator<String> getNamesIterator() {
    return getPropertyNames().iterator();
  }

  @Override
  public @Nullable String getPropertyValue(String propertyName) {
    // An empty string, not null, marks the property as defined, because the real value only exists
    // when the build runs.
    return getPropertyNames().contains(propertyName) ? "" : null;
  }

  @Override
  public @Nullable PsiElement getNavigationElement(String propertyName) {
    final PhingTagInfo info = getPhingInfo();
    if (info != null) {
      // Prefers the attribute whose text is the name, so navigation lands on the name itself.
      // Implicit names, and attributes without an XML value, fall back to the whole tag.
      for (String attributeName : info.getPropertyNames()) {
        final GenericAttributeValue value = findAttributeValue(attributeName);
        if (value != null && propertyName.equals(value.getRawText()) && value.getXmlAttributeValue() != null) {
          return value.getXmlAttributeValue();
        }
      }
    }
    return getPropertyNames().contains(propertyName) ? getXmlTag() : null;
  }
}
