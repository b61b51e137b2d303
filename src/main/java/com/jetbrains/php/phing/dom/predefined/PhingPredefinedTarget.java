/*
 * Typed accessors for a build target's name, depends list resolved to a TargetResolver result,
 * hidden flag and description, each looked up by attribute name.
 */
package com.jetbrains.php.phing.dom.predefined;

import com.intellij.util.xml.GenericAttributeValue;
import com.jetbrains.php.phing.dom.TargetResolver;

public abstract class PhingPredefinedTarget extends PhingPredefinedElement {

  public GenericAttributeValue<String> findName() {
    return findAttributeValue("name");
  }

  public GenericAttributeValue<TargetResolver.Result> findDependsList() {
    return findAttributeValue("depends");
  }

  public GenericAttributeValue<Boolean> findHidden() {
    return findAttributeValue("hidden");
  }

  public GenericAttributeValue<String> findDescription() {
    return findAttributeValue("description");
  }
}
