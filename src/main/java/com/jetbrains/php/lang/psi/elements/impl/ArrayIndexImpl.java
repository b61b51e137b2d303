/*
 * Implements an array index as a reference that never resolves to named elements. Local and global
 * resolution both return empty sets, the type comes from local type inference, and the signature
 * is a fixed single part. Renaming and binding do nothing and return null, and isReferenceTo
 * matches only another array index that appears among the resolve results.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ArrayIndexImpl extends PhpReferenceImpl implements ArrayIndex {
    public ArrayIndexImpl(ASTNode node) {
        super(node);
    }

    @Override
    @Nullable
    public PhpPsiElement getValue() {
        // The expression inside the brackets is the first PSI child; the result is null when the
        // index has none.
        return getFirstPsiChild();
    }

    @Override
    protected void accept(@NotNull PhpElementVisitor visitor) {
        visitor.visitPhpArrayIndex(this);
    }

    @NotNull
    @Override
    public Collection<? extends PhpNamedElement> resolveLocal() {
        final Set<PhpNamedElement> emptySet = Collections.emptySet();
        return emptySet;
    }

    @NotNull
    @Override
    public PhpType resolveLocalType() {
        // Although name resolution is empty, a type is still inferred from the local context of
        // the index.
        final PhpType type = PhpCodeInsightUtil.getLocalType(this);
        return type;
    }

    @NotNull
    @Override
    public Collection<? extends PhpNamedElement> resolveGlobal(boolean mayBeProhibited) {
        final Set<PhpNamedElement> emptySet = Collections.emptySet();
        return emptySet;
    }

    @NotNull
    @Override
    public Collection<String> getSignatureParts() {
        // The only signature part is the constant "#A", whatever the index contains.
        final List<String> stringList = Collections.singletonList("#A");
        return stringList;
    }

    @Override
    public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
        return null;
    }

    @Override
    public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
        return null;
    }

    @Override
    public boolean isReferenceTo(@NotNull PsiElement element) {
        // Both checks must pass: the element has to be an array index equal to resolve(), and the
        // same instance must also appear among the multiResolve results.
        if (element instanceof ArrayIndex && element.equals(resolve())) {
            for (ResolveResult r : multiResolve(false)) {
                if (element == r.getElement()) return true;
            }
        }
        return false;
    }
}
