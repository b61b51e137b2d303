// Stand-in for the IDE platform's BindablePsiReference: a reference that can be re-pointed at another element by bindToElement.
package com.intellij.refactoring.rename;

import com.intellij.psi.PsiReference;

public interface BindablePsiReference extends PsiReference {
}
