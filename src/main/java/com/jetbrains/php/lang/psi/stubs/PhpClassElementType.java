/*
 * Builds, stores and indexes stubs for PHP classes, interfaces and traits. createStub gathers the
 * names, flags, supertypes, traits, mixins, deprecation data, backed enum type and
 * constructor-declared fields from the PSI. serialize writes them in a fixed sequence that
 * deserialize must read in exactly the same order, or every later value is misread. indexStub then
 * records the lowercased short name and supertypes, plus the FQN of traits, so they can be looked
 * up by name.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpNamedElementImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpClassIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpInheritanceIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpInterfaceIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpTraitFqnIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpTraitIndex;

import java.io.IOException;
import java.util.Collection;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class PhpClassElementType extends PhpStubElementType<PhpClassStub, PhpClass> {

  public PhpClassElementType(@NotNull final String debugName) {
    super(debugName);
  }

  @Override
  public PhpClass createPsi(@NotNull final PhpClassStub stub) {
    return new PhpClassImpl(stub);
  }

  @NotNull
  @Override
  public PhpClassStub createStub(@NotNull final PhpClass psi, final StubElement parentStub) {
    // Only own fields that are MyRenamableFakePsiElement instances are kept as constructor field
    // data; the cast to PhpClassImpl assumes the PSI is that implementation.
    return new PhpClassStubImpl(parentStub, this, StringRef.fromString(psi.getName()), StringRef.fromString(psi.getNamespaceName()),
                                PhpClassStubImpl.packFlags(psi), psi.getSuperFQN(), psi.getInterfaceNames(), psi.getTraitNames(), psi.getMixinNames(),
                                StringRef.fromString(PhpNamedElementImpl.getDeprecatedSinceVersion(psi)),
                                getStubData(StreamEx.of(psi.getOwnFields(false))
                                              .select(PhpClassImpl.MyRenamableFakePsiElement.class)
                                              .collect(Collectors.toList())),
                                ((PhpClassImpl)psi).getDeprecationInfo(),
                                psi.getBackedEnumType());
  }

  /**
   * Captures each fake field's name, type, text range, dynamic flag and init place so the PSI is
   * not needed to rebuild them.
   */
  private static PhpClassStub.PhpConstructorFieldStubData[] getStubData(final Collection<PhpClassImpl.MyRenamableFakePsiElement> fields) {
    return StreamEx.of(fields)
      .map(f -> new PhpClassStub.PhpConstructorFieldStubData(f.getName(), f.getType(), f.getTextRange(), f.isDynamic(), f.getInitPlace()))
      .toArray(PhpClassStub.PhpConstructorFieldStubData.class);
  }

  @Override
  public void serialize(@NotNull PhpClassStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    // Order matters here: name, namespace, flags, superclass, interfaces, traits, mixins,
    // deprecated-since version, field data, deprecation info, then backed enum type.
    dataStream.writeName(stub.getName());
    dataStream.writeName(stub.getNamespaceName());
    dataStream.writeShort(stub.getFlags());
    dataStream.writeName(stub.getSuperclass());
    writeStringArray(dataStream, stub.getInterfaces());
    writeStringArray(dataStream, stub.getTraits());
    writeStringArray(dataStream, stub.getMixins());
    dataStream.writeName(stub.getDeprecatedSinceVersion());

    final PhpClassStub.PhpConstructorFieldStubData[] data = stub.getConstructionFieldsStubData();
    // The field count comes first so deserialize can size its array; each entry then writes start
    // offset, end offset, name, type, dynamic flag and init place.
    dataStream.writeInt(data.length);
    for (PhpClassStub.PhpConstructorFieldStubData datum : data) {
      dataStream.writeInt(datum.getRange().getStartOffset());
      dataStream.writeInt(datum.getRange().getEndOffset());
      dataStream.writeName(datum.getName());
      writePhpType(dataStream, datum.getType());
      dataStream.writeBoolean(datum.isDynamic());
      // The init place is stored by enum ordinal, so reordering PhpDynamicFieldInitPlace constants
      // would change how data already written is read back.
      dataStream.writeInt(datum.getInitPlace().ordinal());
    }
    PhpDeprecationAttributeOwner.PhpDeprecationInfo.write(stub.getDeprecationInfo(), dataStream);
    writePhpType(dataStream, stub.getBackedEnumType());
  }

  @Override
  @NotNull
  public PhpClassStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    StringRef name = dataStream.readName();
    StringRef namespace = dataStream.readName();
    short flags = dataStream.readShort();
    String superclass = dataStream.readNameString();
    String[] interfaces = readStringArray(dataStream);
    String[] traits = readStringArray(dataStream);
    String[] mixins = readStringArray(dataStream);
    StringRef deprecatedSinceRef = dataStream.readName();

    // Reads the count written by serialize; a count of 0 gives an empty array and skips the loop.
    final int constructorFieldStubDataSize = dataStream.readInt();
    final PhpClassStub.PhpConstructorFieldStubData[] data = new PhpClassStub.PhpConstructorFieldStubData[constructorFieldStubDataSize];
    for (int i = 0; i < constructorFieldStubDataSize; i++) {
      int startOffset = dataStream.readInt();
      int endOffset = dataStream.readInt();
      String dataName = dataStream.readNameString();
      PhpType type = readPhpType(dataStream);
      boolean isDynamic = dataStream.readBoolean();
      // Maps the stored ordinal back to its constant; an ordinal beyond the enum's range throws
      // ArrayIndexOutOfBoundsException.
      PhpClass.PhpDynamicFieldInitPlace initPlace = PhpClass.PhpDynamicFieldInitPlace.values()[dataStream.readInt()];
      data[i] = new PhpClassStub.PhpConstructorFieldStubData(dataName, type, TextRange.create(startOffset, endOffset), isDynamic, initPlace);
    }

    // Deprecation info and the backed enum type are read last, matching their position at the end
    // of serialize.
    PhpDeprecationAttributeOwner.PhpDeprecationInfo deprecationInfo = PhpDeprecationAttributeOwner.PhpDeprecationInfo.read(dataStream);
    PhpType backedEnumType = readPhpType(dataStream);
    return new PhpClassStubImpl(parentStub, this, name, namespace, flags, superclass, interfaces, traits, mixins, deprecatedSinceRef, data,
                                deprecationInfo, backedEnumType);
  }

  @Override
  public void indexStub(@NotNull final PhpClassStub stub, @NotNull final IndexSink sink) {
    final String shortName = stub.getName();
    if (shortName != null) {
      // The interface check wins over the trait check, and anything that is neither goes to the
      // class index; for example, an interface named Foo is recorded under "foo" in
      // PhpInterfaceIndex.
      final StubIndexKey<String,PhpClass> indexKey = stub.isInterface() ? PhpInterfaceIndex.KEY : (stub.isTrait() ? PhpTraitIndex.KEY : PhpClassIndex.KEY);
      sink.occurrence(indexKey, StringUtil.toLowerCase(shortName));
    }
    if (stub.getSuperclass() != null) {
      // The superclass and each interface are indexed lowercased under the same inheritance key,
      // so a lookup by a parent name finds every subtype.
      sink.occurrence(PhpInheritanceIndex.KEY, StringUtil.toLowerCase(stub.getSuperclass()));
    }
    for (String interf : stub.getInterfaces()) {
      sink.occurrence(PhpInheritanceIndex.KEY, StringUtil.toLowerCase(interf));
    }
    if (stub.isTrait()) {
      // Traits are also indexed by namespace joined with the short name, keeping the original
      // case, unlike the lowercased keys above.
      sink.occurrence(PhpTraitFqnIndex.KEY, PhpLangUtil.concat(stub.getNamespaceName(), stub.getName()));
    }
  }
}
