/*
 * Turns PHP method PSI into stubs, writes those stubs to the stub stream and reads them back, and
 * records each method name in the method index. createStub reads every field from the PSI;
 * serialize and deserialize must handle the same fields in the same order, or later fields are
 * read from the wrong bytes. createPsi then builds a method element backed by a stub, so the
 * method can be served without reparsing the file.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.elements.impl.MethodImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpNamedElementImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeInfo;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpCustomFunctionIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpCustomFunctionPredicateIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpMethodIndex;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class PhpMethodElementType extends PhpStubElementType<PhpMethodStub, Method> {

  public PhpMethodElementType(@NotNull String debugName) {
    super(debugName);
  }


  /**
   * The element returned here reads its data from the stub rather than from a parsed tree.
   */
  @Override
  public Method createPsi(@NotNull PhpMethodStub stub) {
    return new MethodImpl(stub);
  }


  @NotNull
  @Override
  public PhpMethodStub createStub(
    @NotNull final Method psi,
    final StubElement parentStub) {

    // The casts to MethodImpl mean any Method given here must be that implementation, or a
    // ClassCastException is thrown.
    return new PhpMethodStubImpl(
      parentStub,
      this,
      StringRef.fromString(psi.getName()),
      PhpMethodStubImpl.packFlags(psi),
      PhpTypeInfo.getType(psi),
      psi.getDocExceptions(),
      StringRef.fromString(PhpNamedElementImpl.getDeprecatedSinceVersion(psi)),
      psi.getDeclaredType(),
      ((MethodImpl) psi).getDeprecationInfo(),
      StringRef.fromString(((MethodImpl) psi).getAvailableInLanguageLevelFrom()),
      StringRef.fromString(((MethodImpl) psi).getAvailableInLanguageLevelTo()),
      ParameterImpl.getLanguageLevelTypeMap((MethodImpl) psi),
      PhpCustomFunctionIndex.getCustomIndexMapFromAST(psi)
    );
  }

  /**
   * Scans every registered custom function predicate index and keeps only the ones that accept
   * this function. The list is empty when none match.
   */
  public static Collection<PhpCustomFunctionPredicateIndex> getPredicates(Function psi) {
    return StreamEx.of(PhpCustomFunctionPredicateIndex.EP_NAME.getExtensionList())
      .filter(p -> p.accepts(psi))
      .collect(Collectors.toList());
  }

  @Override
  public void serialize(
    @NotNull final PhpMethodStub stub,
    @NotNull final StubOutputStream dataStream) throws IOException {

    // The stream order here is name, flags, inferred type, declared type, doc exceptions,
    // deprecated-since, deprecation info, language level from and to, type map, custom index map;
    // deserialize must read in exactly this order.
    dataStream.writeName(stub.getName());
    dataStream.writeShort(stub.getFlags());
    writePhpType(dataStream, stub.getType());
    writePhpType(dataStream, stub.getDeclaredType());
    // Doc exceptions go in as a String array, and deserialize wraps that array back into a list.
    writeStringArray(dataStream, ArrayUtilRt.toStringArray(stub.getDocExceptions()));
    dataStream.writeName(stub.getDeprecatedSinceVersion());
    PhpDeprecationAttributeOwner.PhpDeprecationInfo.write(stub.getDeprecationInfo(), dataStream);
    // This cast requires the stub to be a PhpMethodStubImpl, since the language-level and
    // custom-index getters are not on the interface.
    dataStream.writeName(((PhpMethodStubImpl) stub).getAvailableInLanguageLevelFrom());
    dataStream.writeName(((PhpMethodStubImpl) stub).getAvailableInLanguageLevelTo());
    writeLanguageTypeMap(stub.getLanguageTypeMap(), dataStream);
    PhpCustomFunctionIndex.writeCustomIndexMap(dataStream, ((PhpMethodStubImpl) stub).getCustomIndexMap());
  }


  @NotNull
  @Override
  public PhpMethodStub deserialize(
    final @NotNull StubInputStream dataStream,
    final StubElement parentStub) throws IOException {

    StringRef name = dataStream.readName();
    short flags = dataStream.readShort();
    PhpType type = readPhpType(dataStream);
    PhpType declType = readPhpType(dataStream);
    // Each local is read in stream order, which differs from the constructor's argument order:
    // declType is read before docExceptions but passed after deprecatedSinceRef.
    String[] docExceptions = readStringArray(dataStream);

    StringRef deprecatedSinceRef = dataStream.readName();
    PhpDeprecationAttributeOwner.PhpDeprecationInfo deprecationInfo = PhpDeprecationAttributeOwner.PhpDeprecationInfo.read(dataStream);
    StringRef availableFrom = dataStream.readName();
    StringRef availableTo = dataStream.readName();
    PhpLanguageTypeMap languageTypeMap = readLanguageTypeMap(dataStream);
    Int2ObjectMap<Object> customIndexMap = PhpCustomFunctionIndex.readCustomIndexMap(dataStream);

    return new PhpMethodStubImpl(
      parentStub,
      this,
      name,
      flags,
      type,
      Arrays.asList(docExceptions),
      deprecatedSinceRef,
      declType,
      deprecationInfo,
      availableFrom,
      availableTo,
      languageTypeMap,
      customIndexMap
    );
  }

  @Override
  public void indexStub(
    @NotNull final PhpMethodStub stub,
    @NotNull final IndexSink sink) {

    // A stub without a name is left out of the index.
    String shortName = stub.getName();

    if (shortName != null) {
      // The key is lowercased, so "getFoo" and "GETFOO" share the key "getfoo"; PHP method names
      // are case-insensitive, and lookups must lowercase the same way.
      sink.occurrence(PhpMethodIndex.KEY, StringUtil.toLowerCase(shortName));
    }
  }
}
