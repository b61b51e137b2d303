/*
 * Returns the class references of an implements clause, collected from this node's children by
 * PhpPsiUtil.getChildren with the ClassReference.INSTANCEOF filter; the result is declared
 * non-null.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ImplementsList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ImplementsListImpl extends PhpASTElementImpl implements ImplementsList {

    public ImplementsListImpl(ASTNode astNode) {
        super(astNode);
    }

    @Override
    @NotNull
    public List<ClassReference> getReferenceElements() {
        return PhpPsiUtil.getChildren(this, ClassReference.INSTANCEOF);
    }
}
