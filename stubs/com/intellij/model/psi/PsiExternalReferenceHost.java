// Stand-in for the IDE platform's PsiExternalReferenceHost: a PSI element that may hold symbol references given by providers.
package com.intellij.model.psi;

import com.intellij.psi.PsiElement;

public interface PsiExternalReferenceHost extends PsiElement {
}
