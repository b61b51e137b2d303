/*
 * Field element for class constants. It keeps FieldImpl's stub-based and AST-based construction
 * and changes only isConstant, which always reports true.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.jetbrains.php.lang.psi.stubs.PhpFieldStub;

public class ClassConstImpl extends FieldImpl {

    public ClassConstImpl(PhpFieldStub stub, IStubElementType nodeType) {
        super(stub, nodeType);
    }

    public ClassConstImpl(ASTNode node) {
        super(node);
    }

    @Override
    public boolean isConstant() {
        return true;
    }
}
