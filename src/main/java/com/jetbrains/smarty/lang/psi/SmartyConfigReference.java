/*
 * PSI element for a config-variable reference that acts as its own reference object: its whole
 * text is the name, resolve scans the containing SmartyFile's config variables for the first one
 * with that name, and multiResolve wraps that single target in a result array. Complete-code
 * resolution is cached through ResolveCache, while completion offers the deduplicated set of all
 * config variable names in the file. Outside a SmartyFile both resolution and completion produce
 * nothing.
 */
package com.jetbrains.smarty.lang.psi;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.smarty.SmartyFile;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class SmartyConfigReference extends ASTWrapperPsiElement implements PsiPolyVariantReference {
    public SmartyConfigReference(@NotNull ASTNode node) {
        super(node);
    }

    /**
     * Bridges single-target resolve into the poly-variant API: no match gives an empty array,
     * otherwise a one-element array.
     */
    private static final ResolveCache.PolyVariantResolver<SmartyConfigReference> MY_RESOLVER = (expression, incompleteCode) -> {
        final PsiElement resolve = expression.resolve();
        if (resolve == null) {
            return ResolveResult.EMPTY_ARRAY;
        }
        return new PsiElementResolveResult[]{new PsiElementResolveResult(resolve)};
    };


    @Override
    public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
        if (!incompleteCode) {
            // Only complete-code resolution is cached, keyed by this element, with recursion
            // prevention enabled.
            ResolveResult[] results = ResolveCache.getInstance(getProject()).resolveWithCaching(this, MY_RESOLVER, true, false);
            return results;
        }

        // Incomplete-code requests bypass the cache and resolve directly.
        ResolveResult[] results = MY_RESOLVER.resolve(this, incompleteCode);
        return results;
    }

    @NotNull
    @Override
    public PsiElement getElement() {
        return this;
    }

    @NotNull
    @Override
    public TextRange getRangeInElement() {
        // The range spans the element's full text, matching getCanonicalText, which returns that
        // same text.
        return new TextRange(0, getTextLength());
    }

    @Override
    public PsiElement resolve() {

        Ref<SmartyConfigVariable> ref = new Ref<>(null);
        String referenceName          = getCanonicalText();
        PsiFile containingFile        = getContainingFile();

        if (!(containingFile instanceof SmartyFile)) {
            return null;
        }

        ((SmartyFile) containingFile).visitAllConfigVariables(variable -> {
            // Returning false stops the visit at the first variable whose name matches, so among
            // duplicate names the first one visited wins; returning true keeps scanning.
            if (variable.getName().equals(referenceName)) {
                ref.set(variable);
                return false;
            }

            return true;
        });

        return ref.get();
    }

    @NotNull
    @Override
    public String getCanonicalText() {
        String text = getText();
        return text;
    }

    @Override
    public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
        throw new IncorrectOperationException("Not supported yet");
    }

    @Override
    public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
        throw new IncorrectOperationException("Not supported yet");
    }

    @Override
    public boolean isReferenceTo(@NotNull PsiElement element) {
        // Matches by name only, not by identity, so any config variable with the same name counts
        // as a target.
        return element instanceof SmartyConfigVariable && getCanonicalText().equals(((SmartyConfigVariable) element).getName());
    }

    public Object @NotNull [] getVariants()
    {
        // A set collapses variables that share a name into one completion entry before each name
        // becomes a LookupElement.
        final Set<String> result = new HashSet<>();
        PsiFile containingFile   = getContainingFile();

        if (!(containingFile instanceof SmartyFile)) {
            Object[] emptyArray = ArrayUtilRt.EMPTY_OBJECT_ARRAY;
            return emptyArray;
        }

        ((SmartyFile) containingFile).visitAllConfigVariables(variable -> {
            result.add(variable.getName());
            return true;
        });

        Object[] os = ContainerUtil.map2Array(result, Object.class, name ->
                LookupElementBuilder.create(name));

        return os;
    }

    @Override
    public boolean isSoft() {
        return false;
    }

    @Override
    public PsiReference getReference() {
        // Returns itself, so the element and its reference are the same object.
        return this;
    }

    @Override
    public String toString() {
        return getNode().getElementType().toString();
    }
}
