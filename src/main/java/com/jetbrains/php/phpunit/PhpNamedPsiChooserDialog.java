/*
 * Chooser base for named PHP elements that uses each element's own name both for the list labels
 * and for the case-insensitive sort order of the base dialog.
 */
package com.jetbrains.php.phpunit;

import com.intellij.build.events.BuildEventsNls;
import com.intellij.openapi.util.NlsSafe;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public abstract class PhpNamedPsiChooserDialog<DialogElement extends PhpNamedElement> extends PhpPsiChooserDialog<DialogElement> {
  public PhpNamedPsiChooserDialog(JComponent inJComponent, @BuildEventsNls.Title String windowTitle) {
    super(inJComponent, windowTitle);
  }

  @Override
  @NlsSafe
  protected String getElementName(@NotNull DialogElement element) {
    return element.getName();
  }
}
