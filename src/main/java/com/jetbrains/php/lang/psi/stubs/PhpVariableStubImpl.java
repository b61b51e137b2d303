/*
 * Variable stub that, besides the named-stub fields, holds the type inferred at the variable's
 * first write. PhpVariableElementType fills this type in createStub or deserialize, and reads it
 * back when serializing or in inferredAssignedTypeToGlobalVariable.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;

public class PhpVariableStubImpl extends PhpNamedStubBase<Variable> implements PhpVariableStub {

    private final PhpType myInferredAssignedType;

    public PhpVariableStubImpl(StubElement parent,
                               @NotNull IStubElementType elementType,
                               StringRef ref,
                               PhpType type,
                               PhpType inferredAssignedType,
                               short flags) {
        // The trailing null goes to the base class, and the inferred type is kept only in this
        // subclass.
        super(parent, elementType, ref, type, flags, null);
        myInferredAssignedType = inferredAssignedType;
    }

    public PhpType getInferredAssignedType() {
        return myInferredAssignedType;
    }
}
