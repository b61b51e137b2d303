/*
 * Converts PHPDoc-declared methods into stubs and back. createStub copies the method's name, type
 * and packed flags from the PSI. serialize writes those three values and deserialize reads them in
 * the same order, rebuilding an equal stub without the source tree. createPsi wraps a stub in a
 * PSI element.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.stubs;

import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.PhpDocMethodImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.PhpStubElementType;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class PhpDocMethodElementType extends PhpStubElementType<PhpDocMethodStub, PhpDocMethod> {
  public PhpDocMethodElementType(@NotNull String debugName) {
    super(debugName);
  }

  public PhpDocMethod createPsi(@NotNull PhpDocMethodStub stub) {
    return new PhpDocMethodImpl(stub);
  }

  @NotNull
  @Override
  public PhpDocMethodStub createStub(@NotNull PhpDocMethod psi, StubElement parentStub) {
    // Flags come from PhpDocMethodStubImpl.packFlags, so a static method gets bit 1 set.
    return new PhpDocMethodStubImpl(parentStub, this, StringRef.fromString(psi.getName()), psi.getType(),
                                    PhpDocMethodStubImpl.packFlags(psi));
  }

  @Override
  public void serialize(@NotNull PhpDocMethodStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    // The order is name, type, then flags as a short; deserialize must read in the same order or
    // later fields misalign.
    dataStream.writeName(stub.getName());
    writePhpType(dataStream, stub.getType());
    dataStream.writeShort(stub.getFlags());
  }

  @NotNull
  @Override
  public PhpDocMethodStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    final StringRef name = dataStream.readName();
    final PhpType type = readPhpType(dataStream);
    short flags = dataStream.readShort();
    return new PhpDocMethodStubImpl(parentStub, this, name, type, flags);
  }
}
