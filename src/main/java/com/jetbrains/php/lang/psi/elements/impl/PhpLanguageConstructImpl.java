/*
 * Base behaviour for PHP language constructs that are modelled as references but resolve like
 * global functions. The first child node is the name node, and getFQN turns the element's name
 * into a fully qualified name. resolveGlobal, getSignatureParts and isReferenceTo all build on
 * that FQN, through the project's PhpIndex and function type signatures. Local resolution finds
 * nothing, and the local type is whatever the subclass's getType returns. There is no
 * ParameterList: subclasses supply getParameters, while getParameter picks out PhpExpression
 * children by position.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpLanguageConstruct;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpLanguageConstructImpl extends PhpReferenceImpl implements PhpLanguageConstruct {
    public PhpLanguageConstructImpl(ASTNode node) {
        super(node);
    }

    @Override
    @Nullable
    public ASTNode getNameNode() {
        // The construct's leading child node is taken as its name node.
        return this.getNode().getFirstChildNode();
    }

    @Override
    @NotNull
    public Collection<? extends PhpNamedElement> resolveLocal() {
        // A construct never binds to a local declaration, so local resolution is always an empty
        // immutable list.
        List resolved = Collections.emptyList();
        if (resolved == null) {
            $$$reportNull$$$0(0);
        }

        return resolved;
    }

    @Override
    @NotNull
    public PhpType resolveLocalType() {
        // The local type comes straight from getType, which subclasses override; PhpIssetImpl, for
        // example, returns boolean.
        PhpType type = this.getType();
        if (type == null) {
            $$$reportNull$$$0(1);
        }

        return type;
    }

    @Override
    @NotNull
    public Collection<? extends PhpNamedElement> resolveGlobal(boolean incompleteCode) {
        // Looks the FQN up among the functions in the project's PhpIndex, so the construct
        // resolves to the function declarations indexed under that fully qualified name.
        Collection functions = PhpIndex.getInstance(this.getProject()).getFunctionsByFQN(this.getFQN());
        if (functions == null) {
            $$$reportNull$$$0(2);
        }

        return functions;
    }

    @Override
    @NotNull
    public Collection<String> getSignatureParts() {
        // Exactly one signature part: the FQN signed with the FUNCTION key, so the construct's
        // type signature is keyed like a function reference.
        List signatureParts = Collections.singletonList(PhpTypeSignatureKey.FUNCTION.sign(this.getFQN()));
        if (signatureParts == null) {
            $$$reportNull$$$0(3);
        }

        return signatureParts;
    }

    @Override
    @NotNull
    public String getNamespaceName() {
        String namespaceName = "";
        return namespaceName;
    }

    @Override
    @NotNull
    public String getImmediateNamespaceName() {
        String namespaceName = "";
        return namespaceName;
    }

    @Override
    public boolean isAbsolute() {
        return true;
    }

    @Override
    @Nullable
    public String getFQN() {
        String name = this.getName();
        // Without a name there is no FQN, and null is returned. Otherwise PhpLangUtil.toFQN
        // converts the name to its fully qualified form.
        return name != null ? PhpLangUtil.toFQN(name) : null;
    }

    @Override
    public boolean isReferenceTo(@NotNull PsiElement element) {
        if (element == null) {
            $$$reportNull$$$0(4);
        }

        // Only Function targets can match. For them, the multiResolve(false) results are scanned,
        // and true requires a valid result whose element is the very same object. Any other
        // element type returns false without resolving.
        if (element instanceof Function) {
            for (ResolveResult resolveResult : this.multiResolve(false)) {
                if (resolveResult.isValidResult() && resolveResult.getElement() == element) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    @Nullable
    public ParameterList getParameterList() {
        // Constructs have no ParameterList node; their arguments are reached through getParameters
        // and getParameter instead.
        return null;
    }

    @Override
    public abstract PsiElement @NotNull [] getParameters();

    @Override
    @Nullable
    public PsiElement getParameter(int index) {
        // Counts only PhpExpression children, so keyword, comma and parenthesis tokens do not
        // shift the index. A position with no matching child gives null.
        return PhpPsiUtil.getNthChildOfClass(this, index, PhpExpression.class);
    }

    // Reports a violated @NotNull contract for the given check index.
    private static void $$$reportNull$$$0(int index) {
        String template;
        // Index 4, for the element argument of isReferenceTo, is the only argument check. Indexes
        // 0 to 3 are return checks for resolveLocal, resolveLocalType, resolveGlobal and
        // getSignatureParts.
        switch (index) {
            case 4:
                template = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
                break;
            default:
                template = "@NotNull method %s.%s must not return null";
        }

        byte argCount;
        switch (index) {
            case 4:
                argCount = 3;
                break;
            default:
                argCount = 2;
        }

        Object[] args = new Object[argCount];
        switch (index) {
            case 4:
                args[0] = "element";
                break;
            default:
                args[0] = "com/jetbrains/php/lang/psi/elements/impl/PhpLanguageConstructImpl";
        }

        // Index 0 falls to the default here and names resolveLocal. Index 2 yields '@NotNull
        // method com/jetbrains/php/lang/psi/elements/impl/PhpLanguageConstructImpl.resolveGlobal
        // must not return null'.
        switch (index) {
            case 1:
                args[1] = "resolveLocalType";
                break;
            case 2:
                args[1] = "resolveGlobal";
                break;
            case 3:
                args[1] = "getSignatureParts";
                break;
            case 4:
                args[1] = "com/jetbrains/php/lang/psi/elements/impl/PhpLanguageConstructImpl";
                break;
            default:
                args[1] = "resolveLocal";
        }

        switch (index) {
            case 4:
                args[2] = "isReferenceTo";
                break;
            default:
        }

        String message = String.format(template, args);
        RuntimeException exception;
        // The argument check throws IllegalArgumentException, and every return check throws
        // IllegalStateException.
        switch (index) {
            case 4:
                exception = new IllegalArgumentException(message);
                break;
            default:
                exception = new IllegalStateException(message);
        }

        throw exception;
    }
}
