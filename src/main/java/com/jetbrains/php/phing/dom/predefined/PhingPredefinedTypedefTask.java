/*
 * Models a type definition tag. It exposes its name attribute, reports that it defines a type
 * rather than a task, and gets its error message from the same registry lookup that task
 * definitions use.
 */
package com.jetbrains.php.phing.dom.predefined;

import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.util.xml.GenericAttributeValue;
import com.jetbrains.php.phing.phpDependent.PhingCustomElementsRegistry;

import org.jetbrains.annotations.Nullable;

public abstract class PhingPredefinedTypedefTask extends PhingPredefinedElement
  implements PhingPredefinedTagDefiningNamedElement {

  @Override
  public GenericAttributeValue<String> findName() {
    return findAttributeValue("name");
  }

  @Override
  @InspectionMessage
  @Nullable
  public String getErrorMessage() {
    return PhingCustomElementsRegistry.getInstance(findPhingProject()).lookupTypeDefError(this);
  }

  @Override
  public boolean isTaskDefining() {
    // False marks a type definition, unlike the taskdef element, which returns true.
    return false;
  }
}
