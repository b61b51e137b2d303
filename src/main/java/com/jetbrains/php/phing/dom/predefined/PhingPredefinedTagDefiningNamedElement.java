/*
 * Common contract for tags that declare a named custom task or type, giving their name attribute,
 * XML tag, optional inspection message and which kind they define.
 */
package com.jetbrains.php.phing.dom.predefined;

import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.GenericAttributeValue;

import org.jetbrains.annotations.Nullable;

public interface PhingPredefinedTagDefiningNamedElement {

  GenericAttributeValue<String> findName();

  XmlTag getXmlTag();

  @InspectionMessage
  @Nullable
  String getErrorMessage();

  boolean isTaskDefining();
}
