// Stand-in for the IDE platform's PsiSymbolReferenceHints: what the caller looks for when asking for symbol references.
package com.intellij.model.psi;

public interface PsiSymbolReferenceHints {
}
