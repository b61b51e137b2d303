/*
 * Models a task definition tag. It exposes its file and name attributes, reports that it defines a
 * task, and asks the custom elements registry of its Phing project for any error message.
 */
package com.jetbrains.php.phing.dom.predefined;

import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.util.xml.GenericAttributeValue;
import com.jetbrains.php.phing.phpDependent.PhingCustomElementsRegistry;

import org.jetbrains.annotations.Nullable;

public abstract class PhingPredefinedTaskdefTask extends PhingPredefinedElement
  implements PhingPredefinedTagDefiningNamedElement {

  public GenericAttributeValue<PsiFileSystemItem> findFile() {
    return findAttributeValue("file");
  }

  @Override
  public GenericAttributeValue<String> findName() {
    return findAttributeValue("name");
  }

  @Override
  @InspectionMessage
  @Nullable
  public String getErrorMessage() {
    // The registry for the enclosing project decides the message; null means it reports none.
    return PhingCustomElementsRegistry.getInstance(findPhingProject()).lookupTypeDefError(this);
  }

  @Override
  public boolean isTaskDefining() {
    // True here and false in the typedef counterpart, so callers can tell task and type
    // definitions apart.
    return true;
  }
}
