/*
 * Exposes an import task's file attribute, typed as a file-system item, through the base class's
 * null-returning attribute lookup.
 */
package com.jetbrains.php.phing.dom.predefined;

import com.intellij.psi.PsiFileSystemItem;
import com.intellij.util.xml.GenericAttributeValue;

public abstract class PhingPredefinedImportTask extends PhingPredefinedElement {
  public GenericAttributeValue<PsiFileSystemItem> findFile() {
    return findAttributeValue("file");
  }
}
