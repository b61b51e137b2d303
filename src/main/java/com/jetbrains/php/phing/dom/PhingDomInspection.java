/*
 * Runs the framework's basic DOM checks on every PhingPredefinedElement and lists them under the
 * Phing inspection group.
 */
package com.jetbrains.php.phing.dom;

import com.intellij.util.xml.highlighting.BasicDomElementsInspection;
import com.jetbrains.php.phing.PhingBundle;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PhingDomInspection extends BasicDomElementsInspection<PhingPredefinedElement> {

  public PhingDomInspection() {
    super(PhingPredefinedElement.class);
  }

  @Nls
  @NotNull
  @Override
  public String getGroupDisplayName() {
    return PhingBundle.message("phing.inspection.group.name");
  }

  @NonNls
  @NotNull
  @Override
  public String getShortName() {
    // The short name is the inspection's identifier; renaming it detaches stored settings and
    // suppressions keyed to it.
    return "PhingDomInspection";
  }
}
