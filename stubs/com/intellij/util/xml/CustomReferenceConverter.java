// Stand-in for the IDE platform's CustomReferenceConverter: a converter that gives the references of a DOM value's text.
package com.intellij.util.xml;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;

public interface CustomReferenceConverter<T> {
  PsiReference @NotNull [] createReferences(GenericDomValue<T> value, PsiElement element, ConvertContext context);
}
