package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.elements.impl.ClassConstImpl;
import com.jetbrains.php.lang.psi.elements.impl.FieldImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpNamedElementImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeInfo;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpClassConstantIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFieldIndex;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;

/**
 * Stub element type of class fields and class constants (the same class serves both; {@link PhpStubElementTypes#CLASS_CONST}
 * is the one of constants). Each goes to the index of its kind under its name (go to symbol reads them).
 */
public class PhpFieldElementType extends PhpStubElementType<PhpFieldStub, Field> {
  public PhpFieldElementType(@NotNull String debugName) {
    super(debugName);
  }

  @Override
  public Field createPsi(@NotNull PhpFieldStub stub) {
    // One element-type class serves both kinds. Identity with the CLASS_CONST instance picks the
    // constant PSI class.
    return this == PhpStubElementTypes.CLASS_CONST ? new ClassConstImpl(stub, this) : new FieldImpl(stub, this);
  }

  @Override
  public @NotNull PhpFieldStub createStub(@NotNull Field psi, StubElement parentStub) {
    // The cast requires psi to be a FieldImpl, and any other Field implementation fails with a
    // ClassCastException.
    return new PhpFieldStubImpl(parentStub, this, StringRef.fromString(psi.getName()), PhpFieldStubImpl.packFlags(psi),
                                PhpTypeInfo.getType(psi), StringRef.fromString(PhpNamedElementImpl.getDeprecatedSinceVersion(psi)),
                                StringRef.fromString(psi.getDefaultValuePresentation()), psi.getDeclaredType(),
                                ((FieldImpl)psi).getDeprecationInfo());
  }

  /**
   * The write order is the stored layout; deserialize reads the same order.
   */
  @Override
  public void serialize(@NotNull PhpFieldStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    // The order of these writes is the stored layout. Changing it, or adding a value, needs the
    // same change in deserialize and a higher STUB_VERSION in PhpFileElementType.
    dataStream.writeName(stub.getName());
    dataStream.writeShort(stub.getFlags());
    writePhpType(dataStream, stub.getType());
    dataStream.writeName(stub.getDeprecatedSinceVersion());
    dataStream.writeName(stub.getDefaultValuePresentation());
    writePhpType(dataStream, stub.getDeclaredType());
    PhpDeprecationAttributeOwner.PhpDeprecationInfo.write(stub.getDeprecationInfo(), dataStream);
  }

  @Override
  public @NotNull PhpFieldStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // The reads must mirror serialize exactly. One missing or reordered read shifts every value
    // after it.
    StringRef name = dataStream.readName();
    short flags = dataStream.readShort();
    PhpType type = readPhpType(dataStream);
    StringRef deprecatedSince = dataStream.readName();
    StringRef defaultValue = dataStream.readName();
    PhpType declaredType = readPhpType(dataStream);
    PhpDeprecationAttributeOwner.PhpDeprecationInfo info = PhpDeprecationAttributeOwner.PhpDeprecationInfo.read(dataStream);
    return new PhpFieldStubImpl(parentStub, this, name, flags, type, deprecatedSince, defaultValue, declaredType, info);
  }

  @Override
  public void indexStub(@NotNull PhpFieldStub stub, @NotNull IndexSink sink) {
    String name = stub.getName();
    // A stub without a name is not indexed. Constants go to PhpClassConstantIndex and fields go to
    // PhpFieldIndex.
    if (name != null) sink.occurrence(this == PhpStubElementTypes.CLASS_CONST ? PhpClassConstantIndex.KEY : PhpFieldIndex.KEY, name);
  }
}
