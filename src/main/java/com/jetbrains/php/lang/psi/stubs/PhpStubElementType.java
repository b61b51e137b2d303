/*
 * Base for PHP stub element types. It registers each type under the PHP language, gives it a
 * php.-prefixed external id and indexes nothing unless overridden. It also supplies the shared
 * binary encodings that subclasses use in serialize and deserialize for PHP types, language type
 * maps and string arrays. Each write helper is paired with a read helper that must consume exactly
 * what it wrote.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.ArrayUtil;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpStubElementType<S extends StubElement<?>, T extends PhpPsiElement> extends IStubElementType<S, T> {

  public PhpStubElementType(@NonNls @NotNull String debugName) {
    super(debugName, PhpLanguage.INSTANCE);
  }

  /**
   * Does nothing by default; subclasses that add index entries override it.
   */
  @Override
  public void indexStub(@NotNull S stub, @NotNull IndexSink sink) {
  }

  @SuppressWarnings("deprecation")
  @Override
  public @NotNull String getExternalId() {
    return "php." + super.toString();
  }

  /**
   * Layout: a presence boolean, then the entry count as an int, then each key name followed by its
   * type, then the default type.
   */
  protected void writeLanguageTypeMap(@Nullable PhpLanguageTypeMap languageTypeMap, StubOutputStream dataStream) throws IOException {
    if (languageTypeMap == null) {
      dataStream.writeBoolean(false);
    } else {
      dataStream.writeBoolean(true);
      Map<String, PhpType> m = languageTypeMap.getLanguageTypeMap();
      dataStream.writeInt(m.size());
      for (Map.Entry<String, PhpType> entry : m.entrySet()) {
        dataStream.writeName(entry.getKey());
        writePhpType(dataStream, entry.getValue());
      }
      writePhpType(dataStream, languageTypeMap.getDefaultType());
    }
  }

  protected @Nullable PhpLanguageTypeMap readLanguageTypeMap(StubInputStream dataStream) throws IOException {
    boolean isPresent = dataStream.readBoolean();
    if (!isPresent) {
      return null;
    }
    int size = dataStream.readInt();
    Map<String, PhpType> m = new HashMap<>(size);
    for (int i = 0; i < size; ++i) {
      m.put(dataStream.readNameString(), readPhpType(dataStream));
    }

    return new PhpLanguageTypeMap(m, readPhpType(dataStream));
  }

  /**
   * A type is encoded as a varint count followed by each type string with its parametrised parts
   * kept; an empty type writes only a zero count.
   */
  protected static void writePhpType(StubOutputStream dataStream, final @NotNull PhpType type) throws IOException {
    Collection<String> types = type.getTypesWithParametrisedParts();
    dataStream.writeVarInt(types.size());
    for (String s : types) {
      dataStream.writeName(s);
    }
  }

  protected static @NotNull PhpType readPhpType(StubInputStream dataStream) throws IOException {
    PhpType t = new PhpType();
    final int i = dataStream.readVarInt();
    for (int j = 0; j < i; ++j) {
      final String s = dataStream.readNameString();
      // A null name is skipped, so the result can hold fewer strings than the stored count.
      if (s != null) {
        t.add(s);
      }
    }
    return t;
  }


  static void writeStringArray(StubOutputStream dataStream, final String[] names) throws IOException {
    // An array longer than 127 keeps only its first 127 names.
    final int size = Math.min(Byte.MAX_VALUE, names.length); // count is stored in a single byte
    dataStream.writeByte(size);
    for(int i = 0; i<size; ++i) {
      final String name     = names[i];
      dataStream.writeName(name);
    }
  }

  static String[] readStringArray(StubInputStream dataStream) throws IOException {
    // The count was capped at 127 on write, so this signed byte is never negative.
    final byte  supersNumber    = dataStream.readByte();
    final String[]  superClasses    = ArrayUtil.newStringArray(supersNumber);
    for(int i = 0; i<supersNumber; ++i) {
      superClasses[i] = dataStream.readNameString();
    }
    return superClasses;
  }
}
