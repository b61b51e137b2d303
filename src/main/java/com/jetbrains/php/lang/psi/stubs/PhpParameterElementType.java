/*
 * Converts PHP parameter PSI elements to stubs and back. createStub captures the name, packed
 * flags, inferred, declared and default-value types, promotion data, deprecation info,
 * language-level range and type map. serialize writes those fields to the stub stream, and
 * deserialize reads them in the same order to rebuild a PhpParameterStubImpl. createPsi turns a
 * stub back into a PSI element. The write and read sequences form one binary layout, so any field
 * added, removed or reordered in one must be changed the same way in the other.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.ArrayUtil;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.impl.ParameterImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpPromotedFieldParameterImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeInfo;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class PhpParameterElementType extends PhpStubElementType<PhpParameterStub, Parameter> {

  public PhpParameterElementType(@NotNull String debugName) {
    super(debugName);
  }

  @Override
  public Parameter createPsi(@NotNull PhpParameterStub stub) {
    // Promoted constructor parameters get the promoted-field implementation, which is the class
    // PhpParameterStubImpl.packFlags casts to when it reads the readonly flag.
    return stub.isPromotedField() ? new PhpPromotedFieldParameterImpl(stub):new ParameterImpl(stub);
  }

  @Override
  public @NotNull PhpParameterStub createStub(@NotNull Parameter psi, StubElement parentStub) {
    // Most values come from ParameterImpl methods, so psi must be a ParameterImpl. The promoted
    // access is stored as its position in PhpModifier.Access.values() rather than as the enum
    // constant.
    return new PhpParameterStubImpl(parentStub, this, StringRef.fromString(psi.getName()),
                                    PhpParameterStubImpl.packFlags(psi), PhpTypeInfo.getType(psi),
                                    StringRef.fromString(psi.getDefaultValuePresentation()),
                                    ((ParameterImpl)psi).getDeclaredTypeWithPrimitiveTypesNotTransformed(),
                                    ((ParameterImpl)psi).getDefaultValueType(),
                                    psi.isPromotedField(),
                                    ArrayUtil.indexOf(PhpModifier.Access.values(), psi.getPromotedFieldAccess()),
                                    ((ParameterImpl)psi).getDeprecationInfo(),
                                    StringRef.fromString(((ParameterImpl)psi).getAvailableInLanguageLevelFrom()),
                                    StringRef.fromString(((ParameterImpl)psi).getAvailableInLanguageLevelTo()),
                                    ParameterImpl.getLanguageLevelTypeMap((ParameterImpl)psi),
                                    ((ParameterImpl)psi).isComputableCompileTimeDefaultValue());
  }

  @Override
  public void serialize(@NotNull PhpParameterStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    // The field order here is the stream layout that deserialize reads back.
    dataStream.writeName(stub.getName());

    // Written as a short because packFlags packs the flag bits into a short.
    dataStream.writeShort(stub.getFlags());

    writePhpType(dataStream, stub.getType());
    dataStream.writeName(stub.getDefaultValuePresentation());
    writePhpType(dataStream, stub.getDeclaredType());
    writePhpType(dataStream, stub.getDefaultValueType());
    boolean isPromotedField = stub.isPromotedField();
    dataStream.writeBoolean(isPromotedField);
    // The access index is in the stream only when the promoted flag is true, so the reader must
    // check that boolean before it reads an int.
    if (isPromotedField) {
      dataStream.writeInt(stub.getPromotedFieldAccessIndex());
    }
    PhpDeprecationAttributeOwner.PhpDeprecationInfo.write(((PhpParameterStubImpl)stub).getDeprecationInfo(), dataStream);
    dataStream.writeName(((PhpParameterStubImpl)stub).getAvailableInLanguageLevelFrom());
    dataStream.writeName(((PhpParameterStubImpl)stub).getAvailableInLanguageLevelTo());
    // The map is preceded by a presence boolean, so a null map round-trips as null.
    writeLanguageTypeMap(stub.getLanguageTypeMap(), dataStream);
    dataStream.writeBoolean(((PhpParameterStubImpl)stub).isComputableCompileTimeDefaultValue());
  }

  @Override
  public @NotNull PhpParameterStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    final StringRef name = dataStream.readName();

    short flags = dataStream.readShort();

    final PhpType type = readPhpType(dataStream);
    final StringRef defaultValuePresentation = dataStream.readName();
    final PhpType declaredType = readPhpType(dataStream);
    final PhpType defaultValueType = readPhpType(dataStream);

    boolean isPromotedField = dataStream.readBoolean();
    // A non-promoted parameter has no index in the stream, so 1 is used in its place.
    int promotedFieldAccessIndex = isPromotedField ? dataStream.readInt():1;
    PhpDeprecationAttributeOwner.PhpDeprecationInfo info = PhpDeprecationAttributeOwner.PhpDeprecationInfo.read(dataStream);
    StringRef availableFrom = dataStream.readName();
    StringRef availableTO = dataStream.readName();
    PhpLanguageTypeMap map = readLanguageTypeMap(dataStream);
    boolean isComputableCompileTimeDefaultValue = dataStream.readBoolean();

    return new PhpParameterStubImpl(parentStub, this, name, flags, type, defaultValuePresentation, declaredType,  defaultValueType, isPromotedField, promotedFieldAccessIndex, info, availableFrom, availableTO, map, isComputableCompileTimeDefaultValue);
  }
}
