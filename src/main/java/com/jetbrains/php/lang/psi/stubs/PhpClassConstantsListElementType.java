/*
 * Element type for class constant lists, whose stubs carry no data of their own. createStub and
 * deserialize both build a bare PhpClassFieldListStubImpl tagged with
 * PhpElementTypes.CLASS_CONSTANTS. As a result, serialize writes nothing and deserialize reads
 * nothing.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassConstantsListImpl;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PhpClassConstantsListElementType extends PhpStubElementType<PhpClassFieldsListStub, PhpClassFieldsList> {
  public PhpClassConstantsListElementType(@NonNls @NotNull String debugName) {
    super(debugName);
  }

  @Override
  public PhpClassFieldsList createPsi(@NotNull PhpClassFieldsListStub stub) {
    return new PhpClassConstantsListImpl(stub);
  }

  @NotNull
  @Override
  public PhpClassFieldsListStub createStub(@NotNull PhpClassFieldsList psi, StubElement<?> parentStub) {
    // The stub's type comes from PhpElementTypes.CLASS_CONSTANTS, not from this instance; the cast
    // matches the constructor's IStubElementType parameter.
    return new PhpClassFieldListStubImpl(parentStub, (IStubElementType)PhpElementTypes.CLASS_CONSTANTS);
  }

  /**
   * Writes no bytes. Any data added to this stub must be written here and read back in deserialize
   * in the same order.
   */
  @Override
  public void serialize(@NotNull PhpClassFieldsListStub stub, @NotNull StubOutputStream dataStream) throws IOException {

  }

  @Override
  @NotNull
  public PhpClassFieldsListStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new PhpClassFieldListStubImpl(parentStub, (IStubElementType)PhpElementTypes.CLASS_CONSTANTS);
  }
}
