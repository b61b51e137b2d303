/*
 * Describes a PHP use list as a stub-based PSI element, exposing its imported declarations, an
 * optional namespace reference and flags for trait, constant or function imports.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.jetbrains.php.lang.psi.stubs.PhpUseListStub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpUseList extends PhpPsiElement, StubBasedPsiElement<PhpUseListStub> {
    /**
     * Wraps the instanceof check as a Condition so callers can filter PSI elements down to use
     * lists.
     */
    Condition<PsiElement> INSTANCEOF = PhpUseList::isUseList;

    boolean isTraitImport();

    boolean isOfConst();

    boolean isOfFunction();

    PhpUse @NotNull [] getDeclarations();

    @Nullable
    PhpNamespaceReference getNamespaceReference();

    private static boolean isUseList(PsiElement psiElement) {
        return psiElement instanceof PhpUseList;
    }
}
