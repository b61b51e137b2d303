/*
 * Resolves a PHP goto to the labels with the same name in its nearest enclosing function or
 * method, or in its file when there is none. Both local and global resolution walk that scope with
 * PhpGotoBaseVisitor, which does not descend into other functions or methods, so labels inside
 * nested ones never match. Renaming swaps in the name node of a freshly parsed constant reference.
 * Type resolution yields an empty type and binding is unsupported.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpGoto;
import com.jetbrains.php.lang.psi.elements.PhpGotoLabel;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PhpGotoImpl extends PhpReferenceImpl implements PhpGoto {
    public PhpGotoImpl(ASTNode node) {
        super(node);
    }

    @Override
    protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
        phpElementVisitor.visitPhpGoto(this);
    }

    @Override
    public @NotNull Collection<? extends PhpNamedElement> resolveLocal() {
        return resolveLocal(this);
    }

    private static Collection<? extends PhpNamedElement> resolveLocal(final PhpGoto aGoto) {
        // Collects every matching label, so several labels with the same name in one scope all
        // become results.
        final Set<PhpGotoLabel> results = new THashSet<>();
        final PsiElement scope = getVisibilityScope(aGoto);
        scope.accept(new PhpGotoBaseVisitor(scope) {

            @Override
            public void visitPhpGotoLabel(PhpGotoLabel label) {
                // Names are compared with PhpLangUtil.equals, not plain string equality.
                CharSequence name = aGoto.getNameCS();
                if (PhpLangUtil.equals(name, label.getNameCS())) {
                    results.add(label);
                }
            }
        });
        return results;
    }

    @NotNull
    public static PsiElement getVisibilityScope(PsiElement element) {
        // Nearest ancestor matching Function.INSTANCEOF; a goto outside any such ancestor is
        // searched across its whole file.
        final PsiElement scope = PhpPsiUtil.getParentByCondition(element, true, Function.INSTANCEOF);
        return scope == null ? element.getContainingFile() : scope;
    }

    @Override
    public @NotNull PhpType resolveLocalType() {
        return PhpType.EMPTY;
    }

    @Override
    public @NotNull Collection<? extends PhpNamedElement> resolveGlobal(boolean incompleteCode) {
        // Global resolution is the same scoped search, since labels are only looked up inside the
        // visibility scope.
        return resolveLocal(this);
    }

    @Override
    public @NotNull Collection<String> getSignatureParts() {
        return Collections.emptyList();
    }

    @Override
    public PsiElement handleElementRename(@NotNull String name) throws IncorrectOperationException {
        final ASTNode nameNode = getNameNode();
        // Does nothing when there is no name node or the name is unchanged. Parsing the name as a
        // constant reference supplies a name node that can replace the old one directly.
        if (nameNode != null && name != null && !name.equals(getName())) {
            final ConstantReference constantReference = PhpPsiElementFactory.createConstantReference(getProject(), name);
            ASTNode newNameNode = constantReference.getNameNode();
            assert newNameNode != null;

            nameNode.getTreeParent().replaceChild(nameNode, newNameNode);
        }

        return this;
    }

    @Override
    public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
        throw new UnsupportedOperationException("Method bindToElement is not yet implemented in " + getClass().getName());
    }

    @Override
    public boolean isReferenceTo(@NotNull PsiElement element) {
        // Only labels can match, and only the exact element that resolve() returns.
        return element instanceof PhpGotoLabel ? element == resolve() : false;
    }

    /**
     * Walks a scope recursively but enters a function or method only when it is the scope itself.
     * A search rooted at a file therefore skips every function and method body in it.
     */
    public static class PhpGotoBaseVisitor extends PhpRecursiveElementVisitor {
        private final PsiElement scope;

        public PhpGotoBaseVisitor(PsiElement scope) {this.scope = scope;}

        @Override
        public void visitPhpMethod(Method method) {
            // Recursion continues through visitElement only for the scope element; other methods
            // are left unvisited.
            if (scope == method) {
                super.visitElement(method);
            }
        }

        @Override
        public void visitPhpFunction(Function function) {
            if (scope == function) {
                super.visitElement(function);
            }
        }
    }
}
