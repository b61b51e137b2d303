package com.jetbrains.php.phing.dom;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the references in Phing build files that point at other DOM elements (targets, ids).
 */
public abstract class PhingDomReferenceBase extends PsiReferenceBase<PsiElement> {
  protected PhingDomReferenceBase(@NotNull PsiElement element, boolean soft) {
    super(element, soft);
  }

  protected PhingDomReferenceBase(@NotNull PsiElement element, @Nullable TextRange range, boolean soft) {
    super(element, range, soft);
  }

  /** The DOM element declared by the PSI element a reference resolved to (its name value, tag or attribute); null outside a DOM. */
  public static @Nullable DomElement toDomElement(@Nullable PsiElement element) {
    final DomElement domElement = DomUtil.getDomElement(element);
    // A resolved name value stands for the element it names.
    if (domElement instanceof com.intellij.util.xml.GenericDomValue && domElement.getParent() != null) {
      return domElement.getParent();
    }
    return domElement;
  }
}
