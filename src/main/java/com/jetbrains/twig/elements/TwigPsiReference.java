/*
 * Base for Twig elements that serve as their own reference, name owner and navigation target at
 * once. Subclasses supply a poly-variant resolver. multiResolve runs it directly for incomplete
 * code and through the project ResolveCache otherwise, and resolve keeps the earliest-starting
 * target. The default range covers the trailing name text, renaming goes through setName, and
 * isReferenceTo accepts the element itself or any of its resolved targets.
 */
package com.jetbrains.twig.elements;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TwigPsiReference
        extends TwigCompositeElement
        implements PsiNameIdentifierOwner, PsiPolyVariantReference, NavigatablePsiElement {
    TwigPsiReference(@NotNull final ASTNode node) {
        super(node);
    }

    /**
     * Each subclass returns the resolver that computes targets for this element.
     */
    abstract ResolveCache.PolyVariantResolver<TwigPsiReference> getReferenceResolver();

    @Override
    public PsiReference getReference() {
        return this;
    }

    @Override
    @NotNull
    public ResolveResult[] multiResolve(boolean incompleteCode) {
        ResolveCache.PolyVariantResolver<TwigPsiReference> resolver = getReferenceResolver();
        // Incomplete-code results bypass the cache, so they are never stored with the regular
        // results.
        if (incompleteCode) {
            return resolver.resolve(this, true);
        }
        else {
            // Results are cached per element, with the recursion guard turned off.
            return ResolveCache.getInstance(getProject())
                               .resolveWithCaching(this, resolver, true, /*needToPreventRecursion:*/false);
        }
    }

    @NotNull
    @Override
    public PsiElement getElement() {
        return this;
    }

    @Override
    @NotNull
    public TextRange getRangeInElement() {
        // Treats the name as a suffix of the text. For example, `user.name` (length 9) with the
        // name "name" gives the range 5..9. Without a name, the range is the whole text.
        int start = Optional.ofNullable(getName())
                            .map(n -> getTextLength() - n.length())
                            .orElse(0);
        return new TextRange(start, getTextLength());
    }

    @Nullable
    @Override
    public PsiElement resolve() {
        ResolveResult[] resolveResults = multiResolve(false);
        // Among the non-null targets, the one with the smallest start offset wins. When there is
        // no non-null target, the result is null.
        return Arrays.stream(resolveResults)
                     .map(result -> result.getElement())
                     .filter(Objects::nonNull)
                     .min(Comparator.comparingInt(a -> a.getTextRange().getStartOffset()))
                     .orElse(resolveResults.length == 1 ? resolveResults[0].getElement() : null);
    }

    @NotNull
    @Override
    public String getCanonicalText() {
        return getText();
    }

    @Override
    public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
        return setName(newElementName);
    }

    @Override
    public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
        throw new UnsupportedOperationException("Method bindToElement is not yet implemented in " + getClass().getName());
    }

    @Override
    public boolean isReferenceTo(@NotNull PsiElement element) {
        // True when the element is this one, or is equivalent to any target from a non-incomplete
        // resolve.
        return getManager().areElementsEquivalent(this, element)
               || ContainerUtil.exists(multiResolve(false),
                                       result -> getElement().getManager().areElementsEquivalent(result
                                                                                                         .getElement(), element));
    }

    @Override
    public boolean isSoft() {
        return false;
    }

    @Override
    public ItemPresentation getPresentation() {
        String fileName = getContainingFile().getName();
        Document document =
                PsiDocumentManager.getInstance(getProject()).getDocument(getContainingFile());
        String location = document == null
                          ? fileName
                          : fileName + ":" + (document.getLineNumber(getTextOffset()) + 1);
        return new PresentationData(getName(), location, getIcon(0), null);
    }

    /**
     * Counts as a write only when the parent is a set tag and this is its first reference child,
     * as `x` in `{% set x = y %}`, but not `y`.
     */
    public boolean isWriteAccess() {
        if (!isOfType(getParent(), TwigElementTypes.SET_TAG)) {
            return false;
        }
        TwigPsiReference firstRef = PsiTreeUtil.getChildOfType(getParent(), TwigPsiReference.class);
        return firstRef == this;
    }

    /**
     * A null element, or one without an AST node, never matches.
     */
    static boolean isOfType(@Nullable PsiElement element,
                            @NotNull IElementType type) {
        if (element == null) {
            return false;
        }
        ASTNode node = element.getNode();
        return node != null && type.equals(node.getElementType());
    }
}
