/*
 * Exposes the dir, buildfile and phingfile attributes of a phing task, each typed as a file-system
 * item and each null when the element's DOM info lacks that attribute.
 */
package com.jetbrains.php.phing.dom.predefined;

import com.intellij.psi.PsiFileSystemItem;
import com.intellij.util.xml.GenericAttributeValue;

public abstract class PhingPredefinedPhingTask extends PhingPredefinedElement {
  public GenericAttributeValue<PsiFileSystemItem> findDir() {
    return findAttributeValue("dir");
  }

  public GenericAttributeValue<PsiFileSystemItem> findBuildfile() {
    return findAttributeValue("buildfile");
  }

  public GenericAttributeValue<PsiFileSystemItem> findPhingFile() {
    return findAttributeValue("phingfile");
  }
}
