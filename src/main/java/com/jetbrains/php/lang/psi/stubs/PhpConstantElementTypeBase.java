/*
 * Shared stub element type for constant declarations. createStub captures the name, namespace,
 * value text, resolved type, deprecation version and flags from the PSI. serialize and deserialize
 * write and read these in one fixed order, and indexStub records the name in one of two indexes.
 * Subclasses only choose which PSI class createPsi builds.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.impl.PhpNamedElementImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeInfo;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpCaseSensitiveConstantIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpConstantIndex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public abstract class PhpConstantElementTypeBase extends PhpStubElementType<PhpConstantStub, Constant> {
  public PhpConstantElementTypeBase(@NotNull String debugName) {
    super(debugName);
  }

  @Override
  @NotNull
  public PhpConstantStub createStub(@NotNull Constant psi, StubElement parentStub) {
    return new PhpConstantStubImpl(parentStub, this,
                          StringRef.fromString(psi.getName()),
                          StringRef.fromString(psi.getNamespaceName()),
                          StringRef.fromString(psi.getValuePresentation()),
                          PhpTypeInfo.getType(psi),
                          StringRef.fromString(PhpNamedElementImpl.getDeprecatedSinceVersion(psi)),
                          PhpConstantStubImpl.packFlags(psi));
  }


  /**
   * The field order here is the stream format, and deserialize reads in exactly this order, with
   * flags before the deprecation version, so change both methods together or neither.
   */
  public void serialize(@NotNull PhpConstantStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    dataStream.writeName(stub.getName());
    dataStream.writeName(stub.getNamespaceName());
    dataStream.writeName(stub.getValuePresentation());
    writePhpType(dataStream, stub.getType());
    dataStream.writeShort(stub.getFlags());
    dataStream.writeName(stub.getDeprecatedSinceVersion());
  }

  @Override
  @NotNull
  public PhpConstantStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    StringRef name = dataStream.readName();
    StringRef namespace = dataStream.readName();
    // The namespace must be present because PhpConstantStubImpl.getNamespaceName dereferences it
    // without a null check.
    assert namespace != null;
    StringRef valuePresentation = dataStream.readName();
    PhpType type = readPhpType(dataStream);
    short flags = dataStream.readShort();
    StringRef deprecatedSinceRef = dataStream.readName();

    // The constructor takes the deprecation ref before the flags, which is the reverse of their
    // order in the stream.
    return new PhpConstantStubImpl(parentStub, this, name, namespace, valuePresentation, type, deprecatedSinceRef, flags);
  }

  /**
   * Case-sensitive constants go to the exact-name index, and the rest are lowercased first, so
   * "Foo" and "FOO" both index as "foo". A stub with no name is not indexed.
   */
  public void indexStub(@NotNull PhpConstantStub stub, @NotNull IndexSink sink) {
    String shortName = stub.getName();
    if (shortName != null) {
      if (stub.isCaseSensitive()) {
        sink.occurrence(PhpCaseSensitiveConstantIndex.KEY, shortName);
      }
      else {
        sink.occurrence(PhpConstantIndex.KEY, StringUtil.toLowerCase(shortName));
      }
    }
  }

}
