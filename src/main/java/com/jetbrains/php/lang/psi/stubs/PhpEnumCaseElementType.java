/*
 * Stub element type for enum cases. createStub takes the name, type and default value descriptor
 * from the PSI, serialize writes them in that order, and deserialize reads them back into a
 * PhpEnumCaseStubImpl. The descriptor is encoded as an int tag, then a quote flag for strings
 * only, then the value text.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.PhpEnumCase;
import com.jetbrains.php.lang.psi.elements.impl.PhpEnumCaseImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpEnumCaseElementType extends PhpStubElementType<PhpEnumCaseStub, PhpEnumCase> {

  public PhpEnumCaseElementType() {
    super("Enum case");
  }

  public PhpEnumCase createPsi(@NotNull final PhpEnumCaseStub stub) {
    return new PhpEnumCaseImpl(stub);
  }

  @NotNull
  public PhpEnumCaseStub createStub(@NotNull final PhpEnumCase psi, final StubElement<? extends PsiElement> parentStub) {
    return new PhpEnumCaseStubImpl(parentStub, this, StringRef.fromString(psi.getName()), psi.getType(), psi.getDefaultValueDescriptor());
  }

  public void serialize(@NotNull final PhpEnumCaseStub stub, @NotNull final StubOutputStream dataStream) throws IOException {
    dataStream.writeName(stub.getName());
    writePhpType(dataStream, stub.getType());
    writeDefaultValueDescriptor(dataStream, stub.getDefaultValueDescriptor());
  }

  private static void writeDefaultValueDescriptor(StubOutputStream stream,
                                                  @Nullable PhpEnumCase.PhpDefaultValueDescriptor descriptor) throws IOException {
    // Tag 0 means there is no descriptor, and nothing is written after it.
    if (descriptor == null) {
      stream.writeInt(0);
      return;
    }

    // Tag -1 marks an unknown descriptor; it is neither the int nor the string kind, so the chain
    // below adds no second tag and only the value follows.
    if (descriptor instanceof PhpEnumCaseImpl.PhpUnknownDefaultValueDescriptor) {
      stream.writeInt(-1);
    }
    // Tag 1 marks int values, and tag 2 marks strings, which are followed by their quote-style
    // flag.
    if (descriptor instanceof PhpEnumCaseImpl.PhpIntDefaultValueDescriptor) {
      stream.writeInt(1);
    }
    else if (descriptor instanceof PhpEnumCaseImpl.PhpStringDefaultValueDescriptor) {
      stream.writeInt(2);
      stream.writeBoolean(((PhpEnumCaseImpl.PhpStringDefaultValueDescriptor) descriptor).isSingleQuote());
    }
    // Every non-null descriptor ends with its value text; for example, a single-quoted string a is
    // written as int 2, boolean true, then UTF "a".
    stream.writeUTF(descriptor.getValue());
  }

  @Nullable
  private static PhpEnumCase.PhpDefaultValueDescriptor readDefaultValueDescriptor(StubInputStream stream) throws IOException {
    // Any tag other than 0, -1 or 1 is decoded as a string, reading the quote flag before the
    // value to match the write order.
    int type = stream.readInt();

    if (type == 0)
      return null;

    if (type == -1) {
      String value = stream.readUTF();
      return new PhpEnumCaseImpl.PhpUnknownDefaultValueDescriptor(value);
    }

    if (type == 1) {
      String value = stream.readUTF();
      return new PhpEnumCaseImpl.PhpIntDefaultValueDescriptor(value);
    }

    final boolean isSingleQuote = stream.readBoolean();
    String value = stream.readUTF();

    return new PhpEnumCaseImpl.PhpStringDefaultValueDescriptor(value, isSingleQuote);
  }

  @NotNull
  public PhpEnumCaseStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    // Reads the fields in the same order serialize writes them: name, then type, then descriptor.
    StringRef name = dataStream.readName();
    PhpType type = readPhpType(dataStream);
    PhpEnumCase.PhpDefaultValueDescriptor descriptor = readDefaultValueDescriptor(dataStream);

    return new PhpEnumCaseStubImpl(parentStub, this, name, type, descriptor);
  }
}
