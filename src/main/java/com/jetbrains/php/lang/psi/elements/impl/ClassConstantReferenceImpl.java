/*
 * PSI reference for accessing a constant through a class. The name comes from an identifier or
 * keyword child, with one leading '$' removed. Resolving against a class first tries enum cases,
 * then falls back to the shared field-member resolver along with a data-flow reachability flag.
 * The local type is a string when the name is "class" and otherwise the inherited type. Type
 * signatures use the class-constant key, and getFQN always throws.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpElementIsNotAvailableInCurrentPhpVersionInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClassConstantReferenceImpl extends MemberReferenceImpl implements ClassConstantReference {
    public ClassConstantReferenceImpl(ASTNode astNode) {
        super(astNode);
    }

    @Override
    public boolean hasNullSafeDereference() {
        PhpExpression classReference = getClassReference();
        // This reference has no null-safe operator of its own. It reports true only when its
        // qualifier is a member reference that does.
        return classReference instanceof MemberReference && ((MemberReference)classReference).hasNullSafeDereference();
    }

    @Override
    protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
        phpElementVisitor.visitPhpClassConstantReference(this);
    }

    @Override
    public String getName() {
        String name = super.getName();
        // A name such as "$x" becomes "x". Null and empty names are returned unchanged.
        if (name != null && name.length() > 0 && name.charAt(0) == '$') {
            return name.substring(1);
        }
        return name;
    }

    @Nullable
    public ASTNode getNameNode() {
        // NN accepts keyword tokens as well as identifiers, so a keyword used as the constant name
        // is still found.
        return getNode().findChildByType(NN);
    }

    @NotNull
    public Set<PhpNamedElement> resolveMember(@NotNull final PhpClass phpClass, final boolean localOnly) {
        if (phpClass.isEnum()) {
            Set<PhpNamedElement> cases = PhpClassImpl.tryResolveEnumCases(phpClass, getName());

            // An empty result falls through to ordinary member resolution, so constants declared
            // in an enum still resolve.
            if (!cases.isEmpty()) {
                return cases;
            }
        }

        boolean dfaReachable = PhpElementIsNotAvailableInCurrentPhpVersionInspection.createDfaReachabilitySupplier(this).get();
        return FieldReferenceImpl.resolveMemberImpl(this, phpClass, localOnly, dfaReachable);
    }

    @Override
    @Nullable
    public String getFQN() {
        throw new UnsupportedOperationException("Use #getSignature instead");
    }

    @NotNull
    public PhpType resolveLocalType() {
        // The comparison ignores case, so both "class" and "CLASS" give the string type.
        return PhpLangUtil.equalsIgnoreCase("class", getName()) ? PhpType.STRING : super.resolveLocalType();
    }

    private static final TokenSet NN = TokenSet.orSet(PhpTokenTypes.tsKEYWORDS, TokenSet.create(PhpTokenTypes.IDENTIFIER));

    @Override
    protected PhpTypeSignatureKey getTypeSignatureKey() {
        return PhpTypeSignatureKey.CLASS_CONSTANT;
    }
}
