/*
 * Models an ad hoc typedef element, the counterpart of the taskdef element: it reads its name
 * attribute, asks the enclosing project's custom-elements registry for an error message, and
 * returns false from isTaskDefining.
 */
package com.jetbrains.php.phing.dom.predefined;

import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.util.xml.GenericAttributeValue;
import com.jetbrains.php.phing.phpDependent.PhingCustomElementsRegistry;

import org.jetbrains.annotations.Nullable;

public abstract class PhingPredefinedAdhocTypedefTask extends PhingPredefinedElement implements PhingPredefinedTagDefiningNamedElement {
  @Override
  public GenericAttributeValue<String> findName() {
    return findAttributeValue("name");
  }

  @Override
  public @Nullable @InspectionMessage String getErrorMessage() {
    return PhingCustomElementsRegistry.getInstance(findPhingProject()).lookupTypeDefError(this);
  }

  @Override
  public boolean isTaskDefining() {
    return false;
  }
}
