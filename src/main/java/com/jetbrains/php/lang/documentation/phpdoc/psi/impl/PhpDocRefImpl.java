/*
 * A PHPDoc reference element that contributes no references of its own and returns whatever the
 * platform's reference provider registry supplies for it.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;

import org.jetbrains.annotations.NotNull;

public class PhpDocRefImpl extends PhpDocPsiElementImpl implements PhpDocRef {
  public PhpDocRefImpl(ASTNode node) {
    super(node);
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    // Each call queries the providers registered for this element, so the array can be empty when
    // none apply.
    final PsiReference[] referencesFromProviders = ReferenceProvidersRegistry.getReferencesFromProviders(this);
    return referencesFromProviders;
  }
}
