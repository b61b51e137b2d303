/*
 * Builds, stores and restores stubs for PHPDoc-declared properties. A stub holds the property's
 * name and type; serialize writes the name and then the type, deserialize reads them in that
 * order, and createPsi wraps a stub in a PSI element. No flags are written, because property stubs
 * always carry flags 0.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.stubs;

import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.PhpDocPropertyImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.PhpStubElementType;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class PhpDocPropertyElementType extends PhpStubElementType<PhpDocPropertyStub, PhpDocProperty> {
  public PhpDocPropertyElementType(@NotNull String debugName) {
    super(debugName);
  }

  public PhpDocProperty createPsi(@NotNull PhpDocPropertyStub stub) {
    return new PhpDocPropertyImpl(stub);
  }

  @NotNull
  @Override
  public PhpDocPropertyStub createStub(@NotNull PhpDocProperty psi, StubElement parentStub) {
    return new PhpDocPropertyStubImpl(parentStub, this, StringRef.fromString(psi.getName()), psi.getType());
  }

  @Override
  public void serialize(@NotNull PhpDocPropertyStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    dataStream.writeName(stub.getName());
    writePhpType(dataStream, stub.getType());
  }

  @NotNull
  @Override
  public PhpDocPropertyStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Reads in the order serialize writes; changing the order on either side would misalign the
    // name and type.
    final StringRef name = dataStream.readName();
    final PhpType type = readPhpType(dataStream);
    return new PhpDocPropertyStubImpl(parentStub, this, name, type);
  }
}
