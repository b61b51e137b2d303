/*
 * Registers the Phing build file DOM inspection with the IDE's inspection tool list.
 */
package com.jetbrains.php.phing;

import com.intellij.codeInspection.InspectionToolProvider;
import com.jetbrains.php.phing.dom.PhingDomInspection;

import org.jetbrains.annotations.NotNull;

public class PhingInspectionToolProvider implements InspectionToolProvider {
  @Override
  public Class @NotNull [] getInspectionClasses() {
    return new Class[]{PhingDomInspection.class};
  }
}
