/*
 * Gives the property attribute of a tstamp format child, which names an extra property for the
 * enclosing tstamp task.
 */
package com.jetbrains.php.phing.dom.predefined;

import com.intellij.util.xml.GenericAttributeValue;

import org.jetbrains.annotations.Nullable;

public abstract class PhingPredefinedTstampCustomFormat extends PhingPredefinedElement {

  @Nullable
  public GenericAttributeValue<String> findProperty() {
    return findAttributeValue("property");
  }
}
