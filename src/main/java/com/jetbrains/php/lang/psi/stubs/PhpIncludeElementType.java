/*
 * Converts PHP include expressions between PSI, stub objects and their stored form, where the only
 * stored field is the included file name. createStub always passes a null file name, so only
 * deserialize supplies a name, read from the stream. indexStub adds nothing to any index.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.jetbrains.php.lang.psi.elements.Include;
import com.jetbrains.php.lang.psi.elements.impl.IncludeImpl;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class PhpIncludeElementType extends PhpStubElementType<PhpIncludeStub, Include> {

  public PhpIncludeElementType(@NotNull final String name) {
    super(name);
  }

  public Include createPsi(@NotNull final PhpIncludeStub stub) {
    return new IncludeImpl(stub);
  }

  @NotNull
  public PhpIncludeStub createStub(@NotNull final Include psi, final StubElement parentStub) {
    return new PhpIncludeStubImpl(parentStub, this, null);
  }

  public void serialize(@NotNull final PhpIncludeStub stub, @NotNull final StubOutputStream dataStream) throws IOException {
    // The file name is the only field written, so deserialize reads exactly one name back.
    dataStream.writeName(stub.getFileName());
  }

  @NotNull
  public PhpIncludeStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    // readNameString returns the stored name as a plain String, matching the single writeName in
    // serialize.
    final String fileName = dataStream.readNameString();
    return new PhpIncludeStubImpl(parentStub, this, fileName);
  }

  public void indexStub(@NotNull final PhpIncludeStub stub, @NotNull final IndexSink sink) {
    // include stubs are not indexed
    stub.getFileName();
  }
}
