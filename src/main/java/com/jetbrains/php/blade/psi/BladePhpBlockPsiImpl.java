/*
 * PSI element for a Blade PHP directive block, whose opening directive is its first child and
 * whose closing directive, when present, is its last child.
 */
package com.jetbrains.php.blade.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladePhpBlockPsiImpl extends BladeTranslatableElement implements BladePsiPhpBlock {


    public BladePhpBlockPsiImpl(ASTNode astNode) {
        super(astNode);
    }

    @Override
    @NotNull
    public BladePsiDirective getOpeningDirective() {
        // Assumes the first child is always the opening directive; a child of any other type fails
        // the cast.
        return (BladePsiDirective) getFirstChild();
    }

    @Override
    @Nullable
    public BladePsiDirective getClosingDirective() {
        PsiElement lastChild = getLastChild();
        // Only a last child of type ENDPHP_DIRECTIVE counts, so a block without one yields null.
        if (lastChild instanceof BladePsiDirective && ((BladePsiDirective) lastChild).getDirectiveElementType() == BladeTokenTypes.ENDPHP_DIRECTIVE) {
            return (BladePsiDirective) lastChild;
        }
        return null;
    }

    @Override
    public String toString() {
        return "BladePhpBlock";
    }
}
