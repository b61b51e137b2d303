/*
 * Gathers the PHP diagram extras: element providers for supertypes and for implementations, in
 * that order, plus a drag-and-drop provider, the default add-element action, and a flag that
 * reports expand and collapse actions as implemented.
 */
package com.jetbrains.php.uml;

import com.intellij.diagram.DiagramElementsProvider;
import com.intellij.diagram.actions.DiagramAddElementAction;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.diagram.extras.providers.DiagramDnDProvider;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.uml.providers.PhpImplementationsProvider;
import com.jetbrains.php.uml.providers.PhpSupersProvider;

import org.jetbrains.annotations.NotNull;

public class PhpUmlExtras extends DiagramExtras<PsiElement> {

  /**
   * A single drag-and-drop provider is held in a static field and shared by every instance.
   */
  private final static PhpDnDProvider dndProvider = new PhpDnDProvider();

  private final DiagramElementsProvider[] providers;

  public PhpUmlExtras() {
    // The providers array is built once per instance, and each call to getElementsProviders
    // returns that same array.
    providers = new DiagramElementsProvider[]{new PhpSupersProvider(), new PhpImplementationsProvider()};
  }

  public DiagramElementsProvider @NotNull [] getElementsProviders() {
    return providers;
  }

  public DiagramDnDProvider<PsiElement> getDnDProvider() {
    return dndProvider;
  }

  public AnAction getAddElementHandler() {
    return DiagramAddElementAction.DEFAULT_ADD_HANDLER;
  }

  public boolean isExpandCollapseActionsImplemented() {
    return true;
  }
}
