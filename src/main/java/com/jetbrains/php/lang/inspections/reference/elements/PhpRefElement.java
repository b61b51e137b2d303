/*
 * Contract for PHP nodes in the inspection reference graph. It covers call status taken from
 * incoming references, the traversed and from-common flags, and access to the PHP PSI. It also
 * keeps PhpDoc references as a collection separate from code references.
 */
package com.jetbrains.php.lang.inspections.reference.elements;

import com.intellij.codeInspection.reference.RefElement;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.inspections.reference.PhpRefMetaData;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpRefElement extends RefElement, PhpRefEntity {

    /**
     * @deprecated use {@link PhpRefElement#getPsiElement()}
     */
    @Deprecated
    default PsiElement getElement() {
        // The default getPsiElement delegates here, so an implementation must override getElement
        // or getPsiElement, or both calls throw.
        throw new UnsupportedOperationException();
    }

    @Override
    default PsiElement getPsiElement() {
        return getElement();
    }

    boolean wasNotCalled();

    boolean wasCalled();

    @Nullable
    PhpPsiElement getPhpElement();

    boolean isTraversed();

    boolean isFromCommon();

    default boolean isTraversable() {
        // Only functions, classes, constants and class members are traversable; any other node
        // kind returns false.
        return this instanceof PhpRefFunction || this instanceof PhpRefClass
                || this instanceof PhpRefConstant || this instanceof PhpRefClassMember;
    }

    /**
     * Both attachMetaData defaults do nothing; only implementations that keep metadata override
     * them.
     */
    default void attachMetaData(RefElement declaration, PhpRefMetaData data, Key<Map<RefElement, PhpRefMetaData>> key) {
    }

    default void attachMetaData(PhpReference reference, PhpRefElement declaration) {
    }

    Collection<RefElement> getPhpDocReferences();

    void addPhpDocReference(@NotNull PhpRefElement refElement);
}
