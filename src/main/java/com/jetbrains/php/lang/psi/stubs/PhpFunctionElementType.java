/*
 * Converts PHP function declarations between PSI elements, stub objects and their binary stub
 * form, and adds function names to the function index. createStub collects the data from a
 * Function's tree. serialize writes it field by field, and deserialize reads the same fields back
 * in the same order to rebuild a PhpFunctionStubImpl. createPsi wraps a stub in a FunctionImpl
 * again.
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
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpNamedElementImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeInfo;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpCustomFunctionIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFunctionIndex;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.io.IOException;
import java.util.Arrays;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFunctionElementType extends PhpStubElementType<PhpFunctionStub, Function> {

  public PhpFunctionElementType(@NotNull final String name) {
    super(name);
  }

  public Function createPsi(@NotNull final PhpFunctionStub stub) {
    return new FunctionImpl(stub);
  }

  @NotNull
  public PhpFunctionStub createStub(@NotNull final Function f, final StubElement parent) {
    // The element is cast to FunctionImpl for the deprecation, language-level and type-map data,
    // so any other Function implementation fails here with ClassCastException. The flag bits come
    // from PhpFunctionStubImpl.packFlags, which keeps the bit layout in one place.
    return new PhpFunctionStubImpl(parent, this,
                                   StringRef.fromString(f.getName()), PhpTypeInfo.getType(f),
                                   PhpFunctionStubImpl.packFlags(f),
                                   f.getDocExceptions(),
                                   StringRef.fromString(PhpNamedElementImpl.getDeprecatedSinceVersion(f)), f.getDeclaredType(),
                                   ((FunctionImpl)f).getDeprecationInfo(),
                                   StringRef.fromString(((FunctionImpl)f).getAvailableInLanguageLevelFrom()),
                                   StringRef.fromString(((FunctionImpl)f).getAvailableInLanguageLevelTo()),
                                   ParameterImpl.getLanguageLevelTypeMap((FunctionImpl)f),
                                   PhpCustomFunctionIndex.getCustomIndexMapFromAST(f));
  }

  public void serialize(@NotNull final PhpFunctionStub stub, @NotNull final StubOutputStream out) throws IOException {
    // The order of writes here is the stream format. deserialize must read the same fields in
    // exactly this order, so adding, removing or moving a field means changing both methods
    // together, or every later field is read from the wrong bytes. The casts below need the stub
    // to be a PhpFunctionStubImpl.
    out.writeName(stub.getName());
    writePhpType(out, stub.getType());
    // Flags are stored as a short. The highest bit packFlags sets is 0x4000, which stays below the
    // sign bit.
    out.writeShort(stub.getFlags());
    writePhpType(out, stub.getDeclaredType());
    // The doc exception collection becomes a String[] here, and deserialize turns the array it
    // reads back into a list.
    writeStringArray(out, ArrayUtilRt.toStringArray(stub.getDocExceptions()));
    out.writeName(stub.getDeprecatedSinceVersion());
    PhpDeprecationAttributeOwner.PhpDeprecationInfo.write(stub.getDeprecationInfo(), out);
    out.writeName(((PhpFunctionStubImpl)stub).getAvailableInLanguageLevelFrom());
    out.writeName(((PhpFunctionStubImpl)stub).getAvailableInLanguageLevelTo());
    writeLanguageTypeMap(stub.getLanguageTypeMap(), out);
    PhpCustomFunctionIndex.writeCustomIndexMap(out, ((PhpFunctionStubImpl)stub).getCustomIndexMap());
  }

  @NotNull
  public PhpFunctionStub deserialize(@NotNull final StubInputStream in, final StubElement parent) throws IOException {
    final StringRef name = in.readName();
    final PhpType type = readPhpType(in);
    final short flags = in.readShort();
    final PhpType declaredType = readPhpType(in);
    final String[] docExceptions = readStringArray(in);
    final StringRef deprecatedSinceVersion = in.readName();
    final PhpDeprecationAttributeOwner.PhpDeprecationInfo deprecationInfo = PhpDeprecationAttributeOwner.PhpDeprecationInfo.read(in);
    final StringRef availableInLanguageLevelFrom = in.readName();
    final StringRef availableInLanguageLevelTo = in.readName();
    final PhpLanguageTypeMap languageTypeMap = readLanguageTypeMap(in);
    final Int2ObjectMap<@Nullable Object> customIndexMap = PhpCustomFunctionIndex.readCustomIndexMap(in);
    // Arrays.asList wraps the array in a fixed-size list, so elements can't be added to or removed
    // from the rebuilt stub's doc exceptions.
    return new PhpFunctionStubImpl(parent, this, name, type, flags, Arrays.asList(docExceptions),
                                   deprecatedSinceVersion, declaredType,
                                   deprecationInfo, availableInLanguageLevelFrom, availableInLanguageLevelTo,
                                   languageTypeMap, customIndexMap);
  }

  public void indexStub(@NotNull final PhpFunctionStub stub, @NotNull final IndexSink sink) {
    @NonNls
    final String shortName = stub.getName();
    if (shortName != null) {
      // Index keys are lower-cased, so a function declared as Foo is recorded under foo, and
      // lookups must lower-case their key the same way. A stub with a null name adds nothing to
      // the index.
      sink.occurrence(PhpFunctionIndex.KEY, StringUtil.toLowerCase(shortName));
    }
  }
}
